/*
 * Tuning values for movement control: per-axis change defaults, step factors and caps, and timings
 * in milliseconds. MovementMultiplier reads its multiplier range, time windows and start sentinel
 * from here.
 */
package com.dorsalix.icarus.core_models.local

object MovementConstants {
    const val ROLL_CHANGE_VALUE_DEFAULT = 0.2f
    const val PITCH_CHANGE_VALUE_DEFAULT = 0.2f
    const val THROTTLE_CHANGE_VALUE_DEFAULT = 0.4f
    const val YAW_CHANGE_VALUE_DEFAULT = 4f

    const val YAW_MULTIPLIER_STEP = 1.2f
    const val ROLL_MULTIPLIER_STEP = 1.5f
    const val PITCH_MULTIPLIER_STEP = 1.5f
    /**
     * Evaluates to 12.5f, the same cap as MAX_PITCH_MULTIPLIER.
     */
    const val MAX_ROLL_MULTIPLIER = 100f / 8
    const val MAX_PITCH_MULTIPLIER = 100f / 8
    const val MAX_THROTTLE_MULTIPLIER = 5f
    const val MAX_YAW_MULTIPLIER = 4f

    const val MULTIPLIER_MAX_STEP = 1.2f

    const val DEFAULT_MULTIPLIER = 1f
    const val MAX_MULTIPLIER = 100f
    const val MULTIPLIER_TIME_STEP = 1500L
    const val MULTIPLIER_INCREASE_TIME_STEP = 200L
    /**
     * Sentinel for lastTimeChanged meaning that acceleration timing has not started yet.
     */
    const val MULTIPLIER_LAST_TIME_CHANGE_DEFAULT = -1L

    const val THROTTLE_MULTIPLIER_STEP = 1.1f

    const val COMMAND_DELAY = 50L

    const val RECEIVED_SAFETY_CHECK_INTERVAL = 2000L
    const val COMMANDS_NUM_STEP_DEFAULT: Int  = 5
}
