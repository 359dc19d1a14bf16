/*
 * Builds a copy of a list of action groups in which each group gets its actions copied.
 */
package com.dorsalix.icarus.core_models.rest

////////////////////////////////////////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////////////////////////////////////////
fun List<MissionActionGroupDTO>.copyActionGroups(): List<MissionActionGroupDTO> {
    // The data-class copy carries over the trigger, indices and group id unchanged, and only the
    // actions field is replaced.
    return this.map { group ->
        group.copy(
            actions = group.actions.copyActions(),
        )
    }
}
