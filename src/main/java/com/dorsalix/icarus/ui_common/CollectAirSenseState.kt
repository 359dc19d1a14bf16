package com.dorsalix.icarus.ui_common

import android.content.Context
import android.widget.PopupWindow
import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.ui_common.databinding.PopupAirSenseBinding
import kotlinx.coroutines.flow.StateFlow

/**
 * Collects the air sense state flow and applies UI updates via a FlowCollector while the given popup is visible.
 *
 * This is a suspending convenience wrapper that delegates to AirSenseStateCollector and will collect present and
 * future AirSenseWidgetState emissions, updating the provided binding as long as the popupWindow
 * is showing.
 *
 * @param popupWindow The PopupWindow associated with the air sense UI; used to determine visibility.
 * @param ctx The Context passed on when applying state.
 * @param binding The PopupAirSenseBinding used to update UI elements.
 */
internal suspend fun StateFlow<AirSenseWidgetState>.collectAirSenseState(
    popupWindow: PopupWindow,
ctx: Context,
    binding: PopupAirSenseBinding,
){
    // Collecting a StateFlow never completes, so this suspends until the calling coroutine is
    // cancelled. The current value arrives first and is skipped if the popup is not yet showing at
    // that moment.
    collect(
        AirSenseStateCollector(
            popupWindow = popupWindow,
    ctx = ctx,
            binding = binding,
        )
    )
}
