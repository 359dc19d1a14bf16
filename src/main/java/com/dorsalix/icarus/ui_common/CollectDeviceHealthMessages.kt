package com.dorsalix.icarus.ui_common

import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import kotlinx.coroutines.flow.StateFlow

/**
 * Collects device health state updates and applies them to the provided adapter when the popup is showing.
 *
 * This suspending extension collects a flow of [DeviceHealthAndStatusState] values and forwards
 * each emission to the [DeviceHealthMessagesCollector] which updates the [DeviceHealthPopupAdapter].
 * If the popup is not visible the collector will not apply state updates.
 *
 * @param popupWindow The popup window whose visibility determines whether updates are applied.
 * @param adapter The DeviceHealthPopupAdapter that will be updated with emitted states.
 */
internal suspend fun StateFlow<DeviceHealthAndStatusState>.collectDeviceHealthMessages(
    popupWindow: PopupWindow,
    adapter: DeviceHealthPopupAdapter
){
    // Collecting a StateFlow never completes normally, so this suspends until the caller's
    // coroutine is cancelled. A StateFlow conflates, so a slow update may skip intermediate states
    // and see only the latest.
    this.collect(
        DeviceHealthMessagesCollector(
            popupWindow = popupWindow,
            adapter = adapter
        )
    )
}
