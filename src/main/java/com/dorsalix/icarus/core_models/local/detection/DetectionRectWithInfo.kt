/*
 * Pairs a detected box with its frame dimensions, altitude and a time value.
 */
package com.dorsalix.icarus.core_models.local.detection

data class DetectionRectWithInfo(
    val rect: DetectionRect,
    val frameWidth: Int,
    val frameHeight: Int,
    val altitude: Float,
    val time: Long
)
