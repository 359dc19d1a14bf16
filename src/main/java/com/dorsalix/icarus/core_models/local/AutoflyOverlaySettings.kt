/*
 * Overlay drawing settings, off by default. The 0xFFFFFFFF color literal is a Long, hence the
 * toInt call.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyOverlaySettings(
    val enabled: Boolean = false,
    val thickness: Float = 0.3f,
    val size: Float = 0.47f,
    val color: Int = 0xFFFFFFFF.toInt(),
    val overlayPosition: Int = 3,
)
