/*
 * Ties flight path history collection to the owner's lifecycle, so collection runs only while the
 * lifecycle is at least the given state and collect is called afresh on each return.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal fun MissionsView.observeFlightPathHistory(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<List<FlightPathHistoryWithRoute>>
) = owner.lifecycleScope.launch {
    owner.repeatOnLifecycle(state) {
        // The receiver scope is repeatOnLifecycle's block scope, and the qualified this passes the
        // MissionsView as the target.
        collectFlightPathHistory(flow, this@observeFlightPathHistory)
    }
}
