/*
 * Holds an immutable snapshot of autopilot state: phase, stop and gate reasons, stick outputs with
 * their limits, tracking and photo figures, and focus and laser readings. The three computed flags
 * read only the phase, so a copy with a new phase changes all three together.
 */
package com.dorsalix.icarus.core_models.local.screen

/**
 * Every property has a default, so ConductorAutopilotState() gives the IDLE state with zeroed
 * numbers, OFF focus status and null reasons and readings.
 */
data class ConductorAutopilotState(
    val phase: ConductorAutopilotPhase = ConductorAutopilotPhase.IDLE,
    val stopReason: ConductorAutopilotStopReason? = null,
    val gateReason: ConductorGateReason? = null,
    val forwardStick: Int = 0,
    val lateralStick: Int = 0,
    val yawStick: Int = 0,
    val verticalStick: Int = 0,
    val trackStatus: String = "",
    val confidence: Float = 0f,
    val lateralSigmaPx: Float = 0f,
    val photosTaken: Int = 0,
    val photoIntervalM: Float = 0f,
    val photoIntervalCameraLimited: Boolean = false,
    val groundSpeed: Float = 0f,
    val altitudeDelta: Float = 0f,
    val lateralErrorFraction: Float = 0f,
    val headingErrorDeg: Float = 0f,
    val standOffErrorM: Float = 0f,
    val standOffToleranceM: Float = 0f,
    val cruiseScale: Float = 0f,
    val targetSpeed: Float = 0f,
    val targetSpeedMax: Float = 0f,
    val correction: Float = 0f,
    val correctionMin: Float = 0f,
    val correctionMax: Float = 0f,
    val forwardStickLimit: Int = 0,
    val lateralStickLimit: Int = 0,
    val yawStickLimit: Int = 0,
    val verticalStickLimit: Int = 0,
    val focusLockAvailable: Boolean = false,
    val focusLockEnabled: Boolean = false,
    val focusStatus: ConductorFocusStatus = ConductorFocusStatus.OFF,
    val focusDistanceM: Float? = null,
    val laserDistanceM: Float? = null,
    val laserFocusValue: Int? = null,
    val focusValue: Int? = null,
    val lensSwitchFailed: Boolean = false,
    val measureShortcutAvailable: Boolean = false,
) {
    // True in every phase except IDLE, so HOLD and ENGAGED both count as visible.
    val isVisible: Boolean
        get() = phase != ConductorAutopilotPhase.IDLE
    // Only ENGAGED counts as moving, so HOLD is flying but not moving.
    val isMoving: Boolean
        get() = phase == ConductorAutopilotPhase.ENGAGED
    // Covers ENGAGED and HOLD, so isMoving implies isFlying, and isFlying implies isVisible.
    val isFlying: Boolean
        get() = phase == ConductorAutopilotPhase.ENGAGED || phase == ConductorAutopilotPhase.HOLD
}
