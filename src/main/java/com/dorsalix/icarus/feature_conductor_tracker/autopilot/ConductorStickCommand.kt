/*
 * Output of ConductorGuidance.compute: four clamped and rate-limited stick axes plus the raw
 * errors and confidence behind them. ZERO is the idle command.
 */
package com.dorsalix.icarus.feature_conductor_tracker.autopilot

data class ConductorStickCommand(
    val forward: Int = 0,
    val lateral: Int = 0,
    val yaw: Int = 0,
    val vertical: Int = 0,
    val lateralError: Double = 0.0,
    val headingError: Double = 0.0,
    val spacingError: Double = 0.0,
    val confidence: Float = 0f,
) {
    companion object {
        val ZERO = ConductorStickCommand()
    }
}
