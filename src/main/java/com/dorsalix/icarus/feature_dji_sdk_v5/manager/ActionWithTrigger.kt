/*
 * Pairs a mission action with its trigger, optionally alongside the raw REST action-with-parameter
 * record.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Action
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTrigger

internal data class ActionWithTrigger(
    val rawAction: MissionActionWithParam? = null,
    val action: Action,
    val trigger: ActionTrigger
)
