package com.dorsalix.icarus.core_models.local

/**
 * Aircraft attitude as pitch, yaw and roll.
 */
public data class AutoflyAttitude(
    val pitch: Double?,
    val yaw: Double?,
    val roll: Double?,
)
