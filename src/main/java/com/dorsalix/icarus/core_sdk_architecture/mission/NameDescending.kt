/*
 * Sorts MissionLite by name in descending order by swapping the arguments, so null comes last.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite

class NameDescending: Comparator<MissionLite> {
    override fun compare(o1: MissionLite, o2: MissionLite): Int {
        return compareValues(o2.name, o1.name)
    }
}
