/*
 * Stops megaphone playback, and shows the stop-uploading error toast if that call fails.
 */
package com.dorsalix.icarus.ui_screen_autofly

internal suspend fun BaseAutoflyFragment<*>.stopFileUpload() {
    megaphoneManager.stopPlayback()
        .onFailure {
            showToast(R.string.error_stop_uploading_megaphone_file)
        }
}
