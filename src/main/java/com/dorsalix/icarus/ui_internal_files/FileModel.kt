/*
 * Immutable display data for one entry of a listed folder.
 */
package com.dorsalix.icarus.ui_internal_files

data class FileModel(
    val filePath: String,
    val fileName: String,
    val isDirectory: Boolean,
    val creationDate: String,
    val size: String?
)
