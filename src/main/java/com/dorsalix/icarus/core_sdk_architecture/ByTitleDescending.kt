/*
 * Orders flight tasks by title in reverse natural order, because the two arguments to
 * compareValues are swapped.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite

class ByTitleDescending : Comparator<FlightTaskLite> {
    override fun compare(p0: FlightTaskLite, p1: FlightTaskLite): Int =
        compareValues(p1.title, p0.title)
}
