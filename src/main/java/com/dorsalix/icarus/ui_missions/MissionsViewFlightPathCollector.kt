/*
 * Pushes each flight path history list into the mission details view, replacing the previous list.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class MissionsViewFlightPathCollector(
    private val scope: CoroutineScope,
    private val view: MissionsView
) : FlowCollector<List<FlightPathHistoryWithRoute>> {

    override suspend fun emit(value: List<FlightPathHistoryWithRoute>) {
        // Lists that arrive while the binding is null are dropped, not kept for later.
        view._binding?.missionDetailsView?.flightPathHistory = value
    }

}
