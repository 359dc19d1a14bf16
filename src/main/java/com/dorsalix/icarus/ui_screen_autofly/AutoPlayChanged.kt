/*
 * Switches megaphone auto play on or off, and shows an error toast if the manager reports failure.
 */
package com.dorsalix.icarus.ui_screen_autofly

internal suspend fun BaseAutoflyFragment<*>.handleAutoPlayChanged(
    isAutoPlay: Boolean
) {
    megaphoneManager.setAutoPlay(isAutoPlay)
        .onFailure {
            showToast(R.string.error_changing_megaphone_auto_play)
        }
}
