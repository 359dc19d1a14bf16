/*
 * Pairs a trigger type, default REACH_POINT, with an optional float parameter.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class ActionTrigger(
    val actionTriggerType: ActionTriggerType = ActionTriggerType.REACH_POINT,
    val actionTriggerParam: Float? = null,
)
