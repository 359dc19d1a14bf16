/*
 * Nullable data holder for one mission action group: its actions, trigger, start and end indices,
 * and group id.
 */
package com.dorsalix.icarus.core_models.rest

data class MissionActionGroupDTO(
    val actions: List<MissionActionWithParam>? = null,
    val triggerParam: ActionTriggerDTO? = null,
    val startIndex: Int? = null,
    val endIndex: Int? = null,
    val actionGroupId: Int? = null,
)
