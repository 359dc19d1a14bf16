package com.dorsalix.icarus.ui_common

import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.ui_common.databinding.PopupGpsSignalBinding
import kotlinx.coroutines.flow.StateFlow
import kotlin.jvm.internal.Ref

/**
 * Collects GPS state updates and applies them to the provided popup UI when the popup is showing.
 *
 * This suspending extension collects a StateFlow of [GpsWidgetState] and delegates each emitted
 * state to a [GpsSignalCollector] that will apply updates to [popupWindow], [anchor], and [binding]
 * via the supplied [rtkSwitchListener] holder.
 *
 * @param popupWindow The PopupWindow whose visibility controls whether updates are applied.
 * @param anchor The anchor View passed on when applying state.
 * @param binding The PopupGpsSignalBinding to be updated with state-specific UI changes.
 * @param rtkSwitchListener Holder for the CompoundButton.OnCheckedChangeListener of the RTK switch.
 */
internal suspend fun StateFlow<GpsWidgetState>.collectGpsSignal(
    popupWindow: PopupWindow,
    anchor: View,
    binding: PopupGpsSignalBinding,
    rtkSwitchListener: Ref.ObjectRef<CompoundButton.OnCheckedChangeListener>
) {
    // This suspends until cancelled, because a StateFlow never completes. The rtkSwitchListener
    // Ref is passed on by reference, so the caller and the collector read and write the same
    // holder.
    collect(
        GpsSignalCollector(
            popupWindow = popupWindow,
            anchor = anchor,
            binding = binding,
            rtkSwitchListener = rtkSwitchListener
        )
    )
}
