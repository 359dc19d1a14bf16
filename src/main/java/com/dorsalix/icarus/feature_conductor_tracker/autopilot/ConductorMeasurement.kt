/*
 * One frame's errors from measure: lateral and spacing in spacing units, heading as mean lean,
 * plus pixel spacing and width.
 */
package com.dorsalix.icarus.feature_conductor_tracker.autopilot

data class ConductorMeasurement(
    val lateral: Double = 0.0,
    val heading: Double = 0.0,
    val spacing: Double = 0.0,
    val spacingPixels: Double = 0.0,
    val frameWidth: Int = 0,
)
