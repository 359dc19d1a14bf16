/*
 * Horizontal, vertical and diagonal field-of-view angles for a camera.
 */
package com.dorsalix.icarus.core_models.local

data class CameraFOV(
    val horizontalFOV: Float,
    val verticalFOV: Float,
    val diagonalFOV: Float
)
