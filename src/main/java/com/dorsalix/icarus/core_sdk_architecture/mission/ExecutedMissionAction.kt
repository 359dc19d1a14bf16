/*
 * Records one mission action with its parameters, whether it started, and a timestamp that
 * defaults to creation time.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.rest.MissionActionWithParam

data class ExecutedMissionAction(
    val time: Long = System.currentTimeMillis(),
    val action: MissionActionWithParam,
    val isStarted: Boolean,
)
