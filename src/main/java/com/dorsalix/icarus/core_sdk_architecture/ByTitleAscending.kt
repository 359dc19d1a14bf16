/*
 * Orders flight tasks by the natural order of their titles, smallest first; a null title sorts
 * first.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite

class ByTitleAscending : Comparator<FlightTaskLite> {
    override fun compare(p0: FlightTaskLite, p1: FlightTaskLite): Int =
        compareValues(p0.title, p1.title)
}
