/*
 * Bundles pixel and distance differences for a detection with movement settings and an alignment
 * state.
 */
package com.dorsalix.icarus.core_models.local.detection

/**
 * Every field has a default, so an empty instance reports MARKER_NOT_VISIBLE with speed 0.06 and
 * six steps.
 */
data class DetectionDiffInfo(
    val diffX: Int? = null,
    val diffY: Int? = null,
    val distanceX: Float? = null,
    val distanceY: Float? = null,
    val moveDistance: Float? = null,
    val adjustPosition: AdjustPosition = AdjustPosition.MARKER_NOT_VISIBLE,
    val moveDirection: Double? = null,
    val speed: Float = 0.06f,
    val verticalPPI: Float? = null,
    val horizontalPPI: Float? = null,
    val moveSteps: Int = 6,
    val markerWidthDiff: Int? = null,
    val markerHeightDiff: Int? = null,
    val isStuck: Boolean = false,
)
