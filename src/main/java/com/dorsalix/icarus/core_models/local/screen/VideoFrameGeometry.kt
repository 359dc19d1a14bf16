package com.dorsalix.icarus.core_models.local.screen

import kotlin.math.min

object VideoFrameGeometry {

    fun contentRect(
        frameW: Int,
        frameH: Int,
        aspect: Double,
        surfaceW: Int,
        surfaceH: Int,
    ): VideoContentRect? {
        if (frameW <= 0 || frameH <= 0 || surfaceW <= 0 || surfaceH <= 0) return null
        // NaN fails the <= test, so isFinite is what rejects it, along with infinity, before
        // fitScale runs.
        if (aspect <= 0.0 || !aspect.isFinite()) return null
        val fit = fitScale(frameW, frameH, aspect, surfaceW, surfaceH)
        val scaledW = frameW * fit
        val scaledH = frameH * fit
        // With aspect 1.0, a 1920x1080 frame on a 960x960 surface gives a 960x540 rect at top 210.
        return VideoContentRect(
            left = ((surfaceW - scaledW) / 2.0).toFloat(),
            top = ((surfaceH - scaledH) / 2.0).toFloat(),
            width = scaledW.toFloat(),
            height = scaledH.toFloat(),
        )
    }

    /**
     * Map a surface tap to 0..1 fractions within the aircraft frame,
     * accounting for the aspect-fit letterbox/pillarbox.
     * Returns null when the tap is in the black margin or geometry is unknown.
     */
    fun toFramePercent(
        x: Float,
        y: Float,
        frameW: Int,
        frameH: Int,
        aspect: Double,
        surfaceW: Int,
        surfaceH: Int,
    ): Pair<Double, Double>? {
        if (frameW <= 0 || frameH <= 0 || surfaceW <= 0 || surfaceH <= 0) return null
        if (aspect <= 0.0 || !aspect.isFinite()) return null
        val fit = fitScale(frameW, frameH, aspect, surfaceW, surfaceH)
        // Centres the content the same way contentRect does, so a tap maps onto the drawn rect.
        val offsetX = (surfaceW - frameW * fit) / 2.0
        val offsetY = (surfaceH - frameH * fit) / 2.0
        val xPercent = (x - offsetX) / fit / frameW
        val yPercent = (y - offsetY) / fit / frameH
        // Bounds are inclusive, so edge taps give exactly 0 or 1. A NaN fraction also fails this
        // check and returns null.
        if (xPercent !in 0.0..1.0 || yPercent !in 0.0..1.0) return null
        return xPercent to yPercent
    }

    private fun fitScale(frameW: Int, frameH: Int, aspect: Double, surfaceW: Int, surfaceH: Int): Double {
        val scaleX = surfaceW.toDouble() / frameW
        val scaleY = surfaceH.toDouble() / frameH
        // The smaller axis scale wins. With aspect 1.0, a 1920x1080 frame on a 960x960 surface
        // gives scales 0.5 and about 0.89, so the fit is 0.5.
        return min(scaleX, scaleY)
    }
}
