/*
 * Selects a null mission from the remote cockpit and ignores the returned success flag.
 */
package com.dorsalix.icarus.ui_screen_autofly

class RemoteMissionSelector(
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend fun select() {
        fragment.missionsViewModel.onMissionSelectedFromRemoteCockpit(null)
    }
}
