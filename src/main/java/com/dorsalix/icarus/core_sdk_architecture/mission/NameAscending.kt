/*
 * Sorts MissionLite by name in ascending natural order; compareValues puts a null name first.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite

class NameAscending: Comparator<MissionLite> {
    override fun compare(o1: MissionLite, o2: MissionLite): Int {
        return compareValues(o1.name, o2.name)
    }
}
