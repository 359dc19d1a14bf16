package com.dorsalix.icarus.ui_common

import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that receives DeviceHealthAndStatusState emissions and forwards updates to the
 * DeviceHealthPopupAdapter when the associated popup is visible.
 *
 * @property popupWindow The popup window used to determine whether updates should be applied.
 * @property adapter The adapter that will be updated with messages, snoozed messages, and history.
 */
internal class DeviceHealthMessagesCollector(
    private val popupWindow: PopupWindow,
    private val adapter: DeviceHealthPopupAdapter
): FlowCollector<DeviceHealthAndStatusState> {
    override suspend fun emit(state: DeviceHealthAndStatusState) {
        // Skipped while hidden. Messages, snoozed messages and history all come from one state, so
        // the adapter gets them as a single snapshot.
        if(popupWindow.isShowing)
            adapter.updateData(
                activeMessages = state.messages,
                snoozedMessages = state.snoozedMessages,
                newHistory = state.history
            )
    }
}
