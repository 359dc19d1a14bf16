/*
 * Sorts MissionLite by updatedAt, oldest first; compareValues puts a null updatedAt before any
 * value.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite

class UpdatedAtAscending: Comparator<MissionLite> {
    override fun compare(o1: MissionLite, o2: MissionLite): Int {
        return compareValues(o1.updatedAt, o2.updatedAt)
    }
}
