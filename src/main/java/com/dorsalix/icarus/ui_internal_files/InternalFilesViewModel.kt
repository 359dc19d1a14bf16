package com.dorsalix.icarus.ui_internal_files

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.helpers.FileHelper

import java.io.File

fun File.toFileModel(): FileModel {
    // The "creation" date is actually the last-modified time.
    val creationDate = DateUtil.dateFormattedPatterned(lastModified(), "dd.MM.yyy HH:mm:ss")
    return FileModel(
        absolutePath,
        name,
        isDirectory,
        creationDate,
        FileHelper.fileSizeFormatted(length()) ?: ""
    )
}

private fun List<File>.toFileModels(): List<FileModel> = map { it.toFileModel() }

// Directories first, then by last modification time, oldest first.
private fun File.toFileModels(): List<FileModel> = listFiles()?.asList()
    ?.sortedWith(compareByDescending<File> { it.isDirectory }
        .thenBy { it.lastModified() })?.toFileModels() ?: emptyList()
