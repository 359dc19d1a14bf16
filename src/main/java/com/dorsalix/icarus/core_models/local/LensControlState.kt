/*
 * Lens switcher display state: current and next lens labels, the next stream source, visibility
 * flags.
 */
package com.dorsalix.icarus.core_models.local

data class LensControlState(
    val visible: Boolean = false,
    val currentLensLabel: String = "",
    val nextLensLabel: String = "",
    val nextLensType: AutoflyCameraVideoStreamSource = AutoflyCameraVideoStreamSource.UNKNOWN,
    val labelVisible: Boolean = true,
)
