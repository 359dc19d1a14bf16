package com.dorsalix.icarus.feature_conductor_tracker.autopilot

import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * Picks the physical lens for a zoom ratio and converts a distance in metres to that lens' integer
 * focus value.
 */
object ConductorFocusTable {

    /**
     * One physical lens. [a] and [b] are the hyperbolic fit `focus = a + b / distance`; distances
     * closer than [minDistanceM] have no focus value.
     */
    enum class Lens(
        val zoom: Float,
        val a: Double,
        val b: Double,
        val minDistanceM: Double?,
        val standOffToleranceM: Double,
    ) {
        WIDE(1f, 27.49, 18.73, null, standOffToleranceM = 0.5),
        ZOOM_1X(1f, 27.59, 19.42, null, standOffToleranceM = 0.5),
        TELE_3X(3f, 80.62, 183.18, minDistanceM = 2.0, standOffToleranceM = 1.0),
        TELE_7X(7f, 110.67, 1414.94, minDistanceM = 2.9, standOffToleranceM = 3.0),
        ;
    }

    /** Lenses selectable by zoom ratio; the wide lens is only chosen on the wide camera. */
    private val zoomLenses = listOf(Lens.ZOOM_1X, Lens.TELE_3X, Lens.TELE_7X)

    /**
     * [Lens.WIDE] on the wide camera; otherwise the zoom lens nearest to [zoomRatio] on a log scale,
     * or [Lens.ZOOM_1X] for a non-positive or non-finite ratio.
     */
    fun lensFor(zoomRatio: Float, onWideCamera: Boolean = false): Lens {
        if (onWideCamera) return Lens.WIDE
        if (zoomRatio <= 0f || !zoomRatio.isFinite()) return Lens.ZOOM_1X
        // comparing on ln(ratio) keeps the zoom steps equal
        return zoomLenses.minBy { abs(ln(zoomRatio / it.zoom)) }
    }

    /**
     * The focus value that puts [distanceM] in focus on [lens], rounded to an integer. Null for a
     * non-positive or non-finite distance, or one closer than the lens' minimum distance.
     */
    fun focusValue(lens: Lens, distanceM: Double): Int? {
        // Also keeps zero out of the division below.
        if (!distanceM.isFinite() || distanceM <= 0.0) return null
        // A null minimum means no lower limit; a distance exactly at the minimum is allowed.
        if (lens.minDistanceM?.let { distanceM < it } == true) return null
        // TELE_3X at 10 m: 80.62 + 183.18 / 10 = 98.94, rounded to 99.
        val diopters = lens.a + lens.b / distanceM
        return diopters.roundToInt()
    }

    fun focusValue(zoomRatio: Float, distanceM: Double, onWideCamera: Boolean = false): Int? =
        focusValue(lensFor(zoomRatio, onWideCamera), distanceM)
}
