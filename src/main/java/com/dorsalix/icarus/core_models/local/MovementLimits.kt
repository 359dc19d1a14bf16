/*
 * Immutable minimum and maximum speed bounds for vertical, roll/pitch and yaw movement.
 */
package com.dorsalix.icarus.core_models.local

data class MovementLimits(
    val verticalMinSpeed: Float,
    val verticalMaxSpeed: Float,
    val rollPitchMinSpeed: Float,
    val rollPitchMaxSpeed: Float,
    val yawMinSpeed: Float,
    val yawMaxSpeed: Float
)
