/*
 * Collects a flight path flow into the map, sending upstream failures to the error handler.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Stream trigger for AutoflyMapFlightPath flow.
 *
 */
internal class AutoflyMapFlightPathCollect(
    private val flow: Flow<FlightPathAnnotationModel>,
    private val map: AutoflyMap
) {
    /**
     * Suspends until the flow ends; catch covers only upstream errors, so exceptions thrown inside
     * the collector still propagate.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        flow.catch { AutoflyMapFlightPathErrorHandler().invoke(this, it) }
            .collect(AutoflyMapFlightPathCollector(scope, map))
}
