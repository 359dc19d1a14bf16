package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import kotlin.comparisons.compareValues

/**
 * Comparator that sorts [FlightPathRouteHistory] items in descending order by their `endTime`.
 */
internal class FlightPathHistoryEndTimeComparator : Comparator<FlightPathRouteHistory> {
    /**
     * Arguments are swapped to sort newest end first; compareValues puts null before any value, so
     * null end times sort last.
     */
    override fun compare(o1: FlightPathRouteHistory, o2: FlightPathRouteHistory) = compareValues(o2.endTime, o1.endTime)
}
