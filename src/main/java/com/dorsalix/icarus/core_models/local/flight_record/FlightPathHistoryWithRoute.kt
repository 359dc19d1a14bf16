/*
 * Pairs a stored route-history entry with the coordinates that make up its route.
 */
package com.dorsalix.icarus.core_models.local.flight_record

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class FlightPathHistoryWithRoute(
    val history: FlightPathRouteHistory,
    val route: List<AutoflyLocationCoordinate2D>
)
