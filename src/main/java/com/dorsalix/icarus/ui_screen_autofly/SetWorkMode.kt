/*
 * Switches the megaphone to the given work mode, and shows an error toast if the switch fails.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode

internal suspend fun BaseAutoflyFragment<*>.onWorkModeClick(newMode: MegaphoneWorkMode) {
    megaphoneManager.setWorkMode(newMode)
        .onFailure {
            showToast(R.string.error_changing_megaphone_work_mode)
        }
}
