package com.dorsalix.icarus.core_models.local

/**
 * A point on the screen or video frame, in pixels.
 */
data class AutoflyPoint2D(
    val x: Double,
    val y: Double
)
