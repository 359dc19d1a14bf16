/*
 * Applies each emitted flight path model to the map's flight path annotation manager.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for AutoflyMapFlightPath.
 *
 */
internal class AutoflyMapFlightPathCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<FlightPathAnnotationModel> {
    override suspend fun emit(value: FlightPathAnnotationModel) {
        // Safe call: while the manager is null, the value is skipped, not queued.
        map.flightPathAnnotationManager?.updateFlightPathMarkers(value)
    }
}
