/*
 * Media sync counts plus loading, error and upload flags; only the SD card flag defaults to true.
 */
package com.dorsalix.icarus.ui_common_compose

data class MediaSyncSummaryUiState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isSdCardAvailable: Boolean = true,
    val synced: Int = 0,
    val total: Int = 0,
    val showUploadButton: Boolean = false,
)
