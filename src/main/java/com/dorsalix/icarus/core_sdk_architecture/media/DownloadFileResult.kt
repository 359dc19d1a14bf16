/*
 * Download state: finished with a success flag, or progress against a total.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

sealed class DownloadFileResult {
    data class Finished(val isSuccess: Boolean): DownloadFileResult()
    data class InProgress(val progress: Float, val total: Float): DownloadFileResult()
}
