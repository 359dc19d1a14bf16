/*
 * Pairs an optional trigger type with an optional float parameter, both null by default.
 */
package com.dorsalix.icarus.core_models.rest

data class ActionTriggerDTO(
    val triggerType: ActionTriggerTypeDTO? = null,
    val triggerParam: Float? = null
)
