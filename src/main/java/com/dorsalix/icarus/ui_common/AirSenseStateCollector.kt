package com.dorsalix.icarus.ui_common

import android.content.Context
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.ui_common.databinding.PopupAirSenseBinding
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a StateFlow of air sense state values and applies them to a PopupAirSenseBinding via a FlowCollector.
 *
 * When the popup is currently showing, for each emitted [AirSenseWidgetState] this collector calls:
 * `CommonPopups.applyAirSenseState(ctx, binding, state)`
 *
 * Intended to be used as a terminal collector in a coroutine (e.g., `airSenseStateFlow.collect(AirSenseStateCollector(...))`).
 *
 * @param popupWindow PopupWindow whose visibility determines whether the UI update will be applied.
 * @param ctx Context passed on when applying the state.
 * @param binding PopupAirSenseBinding whose views will be updated.
 */
internal class AirSenseStateCollector(
    private val popupWindow: PopupWindow,
    private val ctx: Context,
    private val binding: PopupAirSenseBinding
) : FlowCollector<AirSenseWidgetState> {
    override suspend fun emit(state: AirSenseWidgetState) {
        // States emitted while the popup is hidden are dropped, not queued. A StateFlow does not
        // repeat an unchanged value, so reopening the popup brings no update from here until the
        // state next changes.
        if (popupWindow.isShowing) {
            CommonPopups.applyAirSenseState(ctx, binding, state)
        }
    }
}
