/*
 * Maps trigger types one to one between the model enum and the REST DTO enum.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.ActionTriggerTypeDTO

/**
 * This is an exhaustive when without else, so adding a constant to ActionTriggerType breaks
 * compilation until a mapping is added here.
 */
fun ActionTriggerType.toActionTriggerTypeDTO(): ActionTriggerTypeDTO =
    when (this) {
        ActionTriggerType.REACH_POINT -> ActionTriggerTypeDTO.REACH_POINT
        ActionTriggerType.MULTIPLE_TIMING -> ActionTriggerTypeDTO.MULTIPLE_TIMING
        ActionTriggerType.MULTIPLE_DISTANCE -> ActionTriggerTypeDTO.MULTIPLE_DISTANCE
        ActionTriggerType.BETWEEN_ADJACENT_POINTS -> ActionTriggerTypeDTO.BETWEEN_ADJACENT_POINTS
    }

/**
 * The same exhaustiveness applies to constants added to ActionTriggerTypeDTO.
 */
fun ActionTriggerTypeDTO.toActionTriggerType(): ActionTriggerType =
    when (this) {
        ActionTriggerTypeDTO.REACH_POINT -> ActionTriggerType.REACH_POINT
        ActionTriggerTypeDTO.MULTIPLE_TIMING -> ActionTriggerType.MULTIPLE_TIMING
        ActionTriggerTypeDTO.MULTIPLE_DISTANCE -> ActionTriggerType.MULTIPLE_DISTANCE
        ActionTriggerTypeDTO.BETWEEN_ADJACENT_POINTS -> ActionTriggerType.BETWEEN_ADJACENT_POINTS
    }
