/*
 * Autofly flight log pairing one header with the route as a list of recorded points.
 */
package com.dorsalix.icarus.core_models.local.flight_record.autofly_log

import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint

data class AutoflyFlightLog(
    val header: AutoflyFlightLogHeader,
    val route: List<FlightRecordPoint>
)
