/*
 * Orders flight tasks by the natural order of updatedAt, smallest first; a null updatedAt sorts
 * first.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite

class ByUpdatedAtAscending : Comparator<FlightTaskLite> {
    override fun compare(p0: FlightTaskLite, p1: FlightTaskLite): Int =
        compareValues(p0.updatedAt, p1.updatedAt)
}
