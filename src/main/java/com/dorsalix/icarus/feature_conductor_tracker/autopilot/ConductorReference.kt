/*
 * Capture snapshot: middle-line position and its near-to-far shift, outer spacing, and frame size.
 */
package com.dorsalix.icarus.feature_conductor_tracker.autopilot

data class ConductorReference(
    val xNear: Double,
    val slope: Double,
    val spacing: Double,
    val width: Int,
    val height: Int,
)
