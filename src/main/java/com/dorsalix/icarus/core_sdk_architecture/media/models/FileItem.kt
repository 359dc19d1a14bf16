/*
 * Wraps a File with a mutable selection flag; the child count and sync fields default to null.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import java.io.File

data class FileItem(
    val file: File,
    var selected: Boolean,
    var childrenCount: Int? = null,
    var syncStatus: SyncFolderStatus? = null,
    var syncedCount: Int? = null,
)
