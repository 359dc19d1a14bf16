package com.dorsalix.icarus.core_models.local.screen

/**
 * Where the video content sits inside its container.
 */
data class VideoContentRect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float
) {
    /**
     * Edges come from origin plus size, e.g. left 10 and width 100 give right 110.
     */
    val right: Float get() = left + width
    val bottom: Float get() = top + height
}
