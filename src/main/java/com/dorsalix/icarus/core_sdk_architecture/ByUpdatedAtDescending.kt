/*
 * Orders flight tasks by updatedAt in reverse natural order, largest first, because the arguments
 * to compareValues are swapped.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite

class ByUpdatedAtDescending : Comparator<FlightTaskLite> {
    override fun compare(p0: FlightTaskLite, p1: FlightTaskLite): Int =
        compareValues(p1.updatedAt, p0.updatedAt)
}
