/*
 * Immutable snapshot of heading, gimbal yaw and pitch, plus optional obstacle state; values
 * default to zero and null.
 */
package com.dorsalix.icarus.ui_common

import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState

data class CompassState(
    val heading: Float = 0f,
    val gimbalYaw: Float = 0f,
    val gimbalPitch: Float = 0f,
    val obstacleState: AutoflyObstacleState? = null,
)
