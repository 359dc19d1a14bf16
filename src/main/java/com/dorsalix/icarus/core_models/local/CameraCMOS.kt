/*
 * Camera sensor size and focal length, plus field-of-view angles that may already be known.
 */
package com.dorsalix.icarus.core_models.local

data class CameraCMOS(
    val cmosWidth: Float,
    val cmosHeight: Float,
    val focalLengthMm: Int,
    val knownDiagonalFov: Float? = null,
    val knownVerticalFov: Float? = null,
    val knownHorizontalFov: Float? = null
) {
    /**
     * False if any of the three known angles is null.
     */
    val knownAllFoV: Boolean
        get() = knownDiagonalFov != null && knownVerticalFov != null && knownHorizontalFov != null
}
