/*
 * Sets the megaphone play mode to the given value, and shows a play-mode error toast if the
 * manager reports failure.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode

internal suspend fun BaseAutoflyFragment<*>.handlePlayModeChanged(
    newMode: MegaphonePlayMode
) {
    megaphoneManager.setPlayMode(newMode)
        .onFailure {
            showToast(R.string.error_changing_megaphone_play_mode)
        }
}
