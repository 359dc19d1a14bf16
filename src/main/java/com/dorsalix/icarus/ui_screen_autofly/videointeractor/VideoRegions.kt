package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import com.dorsalix.icarus.core_models.local.screen.VideoContentRect
import com.dorsalix.icarus.core_models.local.screen.VideoFrameGeometry
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState

/**
 * Pure functions deriving the interactive region (RGB / Thermal / content rect) from the current
 * interaction state and surface size. No I/O.
 */
object VideoRegions {
    /** Region a pixel x-position falls into (PIP halves; otherwise the single active lens). */
    fun regionAt(
        x: Float,
        state: VideoInteractionState,
        surfaceW: Int,
    ): VideoRegion {
        if (!state.isThermalLens) return VideoRegion.RGB
        if (!state.isPip) return VideoRegion.THERMAL
        // PIP splits the surface with thermal on the left and RGB on the right. The midpoint
        // belongs to RGB: with width 1000, x=499.9 is THERMAL and x=500 is RGB.
        return if (x < surfaceW / 2f) VideoRegion.THERMAL else VideoRegion.RGB
    }

    /** Rect the RGB lens occupies (or null when RGB isn't present). */
    fun rgbRect(
        state: VideoInteractionState,
        surfaceW: Int,
        surfaceH: Int,
    ): VideoContentRect? =
        when {
            // Right half in PIP, matching regionAt.
            state.isThermalLens && state.isPip -> VideoContentRect(surfaceW / 2f, 0f, surfaceW / 2f, surfaceH.toFloat())
            !state.isThermalLens -> contentRect(state, surfaceW, surfaceH)
            else -> null
        }

    /** Rect the Thermal lens occupies (or null when thermal isn't the active lens). */
    fun thermalRect(
        state: VideoInteractionState,
        surfaceW: Int,
        surfaceH: Int,
    ): VideoContentRect? =
        when {
            !state.isThermalLens -> null
            state.isPip -> VideoContentRect(0f, 0f, surfaceW / 2f, surfaceH.toFloat())
            else -> contentRect(state, surfaceW, surfaceH)
        }

    /** Pixel (x,y) → percent (0..1) within [rect], or null when outside the rect. */
    fun toPercentInRect(
        x: Float,
        y: Float,
        rect: VideoContentRect,
    ): Pair<Double, Double>? {
        // Guards the divisions below; an empty rect accepts no point.
        if (rect.width <= 0f || rect.height <= 0f) return null
        // With left 100 and width 800, x=500 gives 0.5.
        val px = (x - rect.left) / rect.width
        val py = (y - rect.top) / rect.height
        // Edges are inclusive, so a point on the right or bottom edge maps to 1.0.
        return if (px in 0f..1f && py in 0f..1f) px.toDouble() to py.toDouble() else null
    }

    /** Percent (0..1) within [rect] → pixel (x,y). */
    fun fromPercentInRect(
        px: Double,
        py: Double,
        rect: VideoContentRect,
    ): Pair<Float, Float> = (rect.left + px.toFloat() * rect.width) to (rect.top + py.toFloat() * rect.height)

    private fun contentRect(
        state: VideoInteractionState,
        surfaceW: Int,
        surfaceH: Int,
    ): VideoContentRect {
        val fw = state.frameWidth
        val fh = state.frameHeight
        // A missing frame size, or no rect from the geometry, falls back to the whole surface.
        return if (fw != null && fh != null) {
            VideoFrameGeometry.contentRect(fw, fh, state.frameAspectRatio, surfaceW, surfaceH)
                ?: VideoContentRect(0f, 0f, surfaceW.toFloat(), surfaceH.toFloat())
        } else {
            VideoContentRect(0f, 0f, surfaceW.toFloat(), surfaceH.toFloat())
        }
    }
}
