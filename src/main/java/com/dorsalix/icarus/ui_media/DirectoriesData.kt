/*
 * Screen state for a file list: the files, a loading flag and whether back navigation is allowed
 * (false by default).
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.FileItem

data class DirectoriesData(
    val files: List<FileItem>,
    val isLoading: Boolean,
    val isBackAllowed: Boolean = false
)
