/*
 * Starts or stops megaphone recording by the flag, and shows the matching start or stop error
 * toast when the call fails.
 */
package com.dorsalix.icarus.ui_screen_autofly

internal suspend fun BaseAutoflyFragment<*>.onRecordClick(isStartRecording: Boolean) {
    (if (isStartRecording) megaphoneManager.startRecording() else megaphoneManager.stopRecording())
        .onFailure {
            showToast(if (isStartRecording) R.string.error_starting_megaphone_record else R.string.error_stopping_megaphone_record)
        }
}
