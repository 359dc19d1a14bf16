/*
 * Rebuilds the audio file list from the SpeakerRecords folder under the external cache directory
 * and publishes it to _recentFilesFlow. Each opus or ogg file becomes a MegaphoneAudioFile with
 * its size, duration, favorite flag and playing flag. Recently used names come first in their
 * recorded order. All other files follow, sorted newest first by UpdateRecentFilesComparator.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile

import java.io.File

import kotlinx.coroutines.flow.update

import timber.log.Timber

internal suspend fun AutoflyMegaphoneManager.updateRecentFilesBody() {
    val baseDir = context.externalCacheDir
    val audioDir = File(baseDir, "SpeakerRecords")

    // A missing folder returns early and leaves the flow's previous value in place.
    if (!audioDir.exists()) {
        return
    }

    val currentFiles = audioDir.listFiles()
        ?.filter { it.isFile && (it.extension == "opus" || it.extension == "ogg") }
        ?: emptyList()

    val recentUsedFiles = getRecentUsedFiles()
    val recentUsedNames = recentUsedFiles.toSet()

    // A file counts as playing only when state reports playing and its path equals pushedFilePath.
    val audioFiles = currentFiles.map { file ->
        MegaphoneAudioFile(
            fileName = file.name,
            createdAt = file.lastModified(),
            fileSize = file.length(),
            durationMs = FileHelper.readDurationMs(file),
            isFavorite = recentUsedNames.contains(file.name),
            isPlaying = state?.isPlaying == true && file.path == state?.pushedFilePath
        )
    }

    // Recently used files come first, in their recorded order; the rest follow newest first.
    val recentItems = recentUsedFiles.mapNotNull { fileName ->
        audioFiles.find { it.fileName == fileName }
    }

    // Names from the recent list are removed here, so no file appears twice in the result.
    val sortedFiles = audioFiles
        .filter { !recentUsedNames.contains(it.fileName) }
        .sortedWith(UpdateRecentFilesComparator())

    val result = recentItems + sortedFiles

    Timber.tag("AutoflyMegaphoneManager").d("updateRecentFiles: result=${result.map { it.fileName }}")
    _recentFilesFlow.update { result }
}
