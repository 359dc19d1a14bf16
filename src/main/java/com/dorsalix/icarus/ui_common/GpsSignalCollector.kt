package com.dorsalix.icarus.ui_common

import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.ui_common.databinding.PopupGpsSignalBinding
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Collects GpsWidgetState emissions and applies them to a GPS signal popup window.
 *
 * When the provided popup is showing, this collector forwards each emitted state to
 * [CommonPopups.applyGpsSignalState] together with the anchor and binding.
 *
 * @param popupWindow The PopupWindow currently displaying the GPS signal popup; emissions are applied only when it is showing.
 * @param anchor The anchor view passed on when applying state.
 * @param binding The PopupGpsSignalBinding used to update GPS-related views.
 * @param rtkSwitchListener A Ref.ObjectRef holding the CompoundButton.OnCheckedChangeListener of the RTK switch.
 */
internal class GpsSignalCollector(
    private val popupWindow: PopupWindow,
    private val anchor: View,
    private val binding: PopupGpsSignalBinding,
    private val rtkSwitchListener: Ref.ObjectRef<CompoundButton.OnCheckedChangeListener>
) : FlowCollector<GpsWidgetState> {
    override suspend fun emit(state: GpsWidgetState) {
        // Every call gets the same rtkSwitchListener holder. A listener written into its element
        // during one emission is still there for the next call and for anyone else holding the
        // Ref. Nothing runs while the popup is hidden.
        if (popupWindow.isShowing) CommonPopups.applyGpsSignalState(
            anchorView = anchor,
            binding = binding,
            switchListener = rtkSwitchListener.element,
            state = state
        )
    }
}
