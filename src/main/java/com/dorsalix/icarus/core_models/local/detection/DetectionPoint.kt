package com.dorsalix.icarus.core_models.local.detection

/**
 * A pixel in a video frame; x grows to the right, y downwards.
 */
data class DetectionPoint(
    val x: Int,
    val y: Int
)
