package com.dorsalix.icarus.core_models.local

/**
 * Local POI and circle-mission state.
 */
data class AutoflyPOIState(
    val supportedTargetTypes: Set<AutoflyTargetType> = emptySet(),
    val isExecuting: Boolean = false,
    val targetSpeed: Double? = null,
    val circleRadius: Double? = null,
    val currentSpeed: Double? = null,
    val isSpeedLocked: Boolean = false,
    val isPitchLocked: Boolean = false,
    val moveStickPosition: Int = 0,
    val buttonForLockSpeed: AutoflyRCButtonEvent = AutoflyRCButtonEvent.L2,
    val buttonForLockPitch: AutoflyRCButtonEvent = AutoflyRCButtonEvent.L1,
)
