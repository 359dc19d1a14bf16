/*
 * Groups change amounts for pitch, roll, throttle and yaw.
 */
package com.dorsalix.icarus.core_models.local

data class MovementChangeValuesConfig(
    val pitchChange: Float,
    val rollChange: Float,
    val throttleChange: Float,
    val yawChange: Float
)
