/*
 * Carries smart oblique cycle, timing and Euler angle settings.
 */
package com.dorsalix.icarus.core_models.rest

/**
 * Every field defaults to null, so callers can supply any subset.
 */
data class SmartObliqueParam(
    val cycleMode: String? = null,
    val payloadPositionIndex: Int? = null,
    val smartObliqueRunningTime: Double? = null,
    val smartObliqueStayTime: Double? = null,
    val smartObliqueEulerPitch: Int? = null,
    val smartObliqueEulerRoll: Int? = null,
    val smartObliqueEulerYaw: Int? = null,
)
