package com.dorsalix.icarus.ui_common

import android.content.Context
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.ui_common.databinding.PopupBatteryBinding
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives combined battery and remaining-flight-time state and requests an update of the battery popup UI
 * when the provided popup window is currently showing.
 *
 * On each emission the collector inspects the popupWindow visibility and, if visible, applies
 * the new state to the provided binding.
 *
 * @property popupWindow The PopupWindow whose visibility determines whether UI updates are applied.
 * @property binding The PopupBatteryBinding that will be updated with battery display data.
 * @property ctx The Context passed on when applying the state.
 */
internal class BatteryStateCollector(
    private val popupWindow: PopupWindow,
    private val binding: PopupBatteryBinding,
    private val ctx: Context
) : FlowCollector<Pair<BatteryWidgetState, RemainingFlightTimeState>> {
    override suspend fun emit(pair: Pair<BatteryWidgetState, RemainingFlightTimeState>) {
        // Both halves of the pair come from one combine step, so the battery and flight-time
        // values applied together are always a matching set.
        val (state, flightTime) = pair
        // Pairs arriving while the popup is hidden are discarded. After reopening, nothing is
        // applied until either source flow changes again.
        if (popupWindow.isShowing) {
            CommonPopups.applyBatteryState(
                binding = binding,
                ctx = ctx,
                state = state,
                remainingFlight = flightTime
            )
        }
    }
}
