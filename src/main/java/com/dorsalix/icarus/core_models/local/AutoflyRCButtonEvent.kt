/*
 * Enumerates fourteen remote-controller buttons and maps each one to a default
 * CustomRCButtonCommand through an exhaustive when.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Source‑agnostic RC‑button event.
 */
enum class AutoflyRCButtonEvent {
    C1,
    C2,
    C3,
    FIVE_D_PRESS,
    FIVE_D_UP,
    FIVE_D_DOWN,
    FIVE_D_RIGHT,
    FIVE_D_LEFT,
    L1,
    L2,
    L3,
    R1,
    R2,
    R3;

    /**
     * Default command assigned to this button.
     */
    fun defaultCommand(): CustomRCButtonCommand = when (this) {
        // Only C1, C2 and the five-way right and left directions get a real command; every other
        // button maps to NONE. With no else branch, a new constant won't compile until it is
        // mapped here.
        C1 -> CustomRCButtonCommand.GIMBAL_ANGLE_0_MINUS_90
        C2 -> CustomRCButtonCommand.TOGGLE_MISSION_VIEW
        C3 -> CustomRCButtonCommand.NONE
        FIVE_D_PRESS -> CustomRCButtonCommand.NONE
        FIVE_D_UP, FIVE_D_DOWN -> CustomRCButtonCommand.NONE
        FIVE_D_RIGHT -> CustomRCButtonCommand.EV_UP
        FIVE_D_LEFT -> CustomRCButtonCommand.EV_DOWN
        L1, L2, L3, R1, R2, R3 -> CustomRCButtonCommand.NONE
    }
}
