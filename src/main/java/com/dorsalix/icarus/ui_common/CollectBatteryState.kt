package com.dorsalix.icarus.ui_common

import android.content.Context
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.ui_common.databinding.PopupBatteryBinding
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * Collects combined battery and remaining-flight-time state, applying it while the provided popup is visible.
 *
 * This suspending extension combines the receiver flow and [remainingFlightTimeFlow] and collects
 * `Pair<BatteryWidgetState, RemainingFlightTimeState>` emissions, applying them to the given
 * [binding] while [popupWindow] is showing.
 *
 * @param remainingFlightTimeFlow StateFlow emitting remaining flight time state.
 * @param popupWindow PopupWindow instance that determines whether UI updates should be applied.
 * @param binding The PopupBatteryBinding whose views will be updated from collected state.
 * @param ctx The Context passed on when applying state.
 */
internal suspend fun StateFlow<BatteryWidgetState>.collectBatteryState(
    remainingFlightTimeFlow: StateFlow<RemainingFlightTimeState>,
    popupWindow: PopupWindow,
    binding: PopupBatteryBinding,
    ctx: Context
) {
    // Because StateFlows always hold a value, combine emits a pair as soon as collection starts.
    // After that it emits whenever either flow changes, using the latest value of the other.
    // Neither source completes, so only cancellation ends this collect.
    combine(
        this,
        remainingFlightTimeFlow
    ){ state, flightTime -> Pair(state, flightTime) }
        .collect(
            BatteryStateCollector(
                popupWindow = popupWindow,
                binding = binding,
                ctx = ctx
            )
        )
}
