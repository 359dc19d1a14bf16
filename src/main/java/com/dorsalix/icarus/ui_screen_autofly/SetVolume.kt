/*
 * Passes the chosen volume value unchanged to the megaphone manager.
 */
package com.dorsalix.icarus.ui_screen_autofly

internal suspend fun BaseAutoflyFragment<*>.onVolumeChanged(volume: Int) {
    megaphoneManager.setVolume(volume)
}
