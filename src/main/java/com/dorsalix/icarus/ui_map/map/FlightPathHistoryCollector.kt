/*
 * Forwards each flight path history model emitted by a flow to the map's flight path annotation
 * manager, one update per emission.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.FlightPathHistoryAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class FlightPathHistoryCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap,
) : FlowCollector<FlightPathHistoryAnnotationModel> {

    override suspend fun emit(value: FlightPathHistoryAnnotationModel) {
        // If the manager is null at this moment, the value is dropped rather than kept for later.
        map.flightPathAnnotationManager?.updateHistory(value)
    }
}
