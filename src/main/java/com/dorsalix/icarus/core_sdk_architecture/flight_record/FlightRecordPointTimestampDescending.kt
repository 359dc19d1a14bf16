/*
 * Sorts flight record points newest first by comparing the second point's timestamp against the
 * first's.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint

internal class FlightRecordPointTimestampDescending : Comparator<FlightRecordPoint> {
    override fun compare(o1: FlightRecordPoint, o2: FlightRecordPoint): Int =
        compareValues(o2.timestamp, o1.timestamp)
}
