package com.dorsalix.icarus.ui_screen_autofly.videointeractor

/** A rectangle in percent of the video rect (0..1), ordered so that min is above and left of max. */
data class NormalizedRect(
    val minX: Double,
    val minY: Double,
    val maxX: Double,
    val maxY: Double,
) {
    val left: Double get() = minX
    val top: Double get() = minY
    val right: Double get() = maxX
    val bottom: Double get() = maxY
}
