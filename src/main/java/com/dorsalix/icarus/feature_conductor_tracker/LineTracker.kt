package com.dorsalix.icarus.feature_conductor_tracker

import kotlin.math.abs

/**
 * EMA line smoother with a jump gate and short-exclusion fallback.
 *
 * Each accepted detection nudges the tracked line toward the fresh fit by
 * [alpha]; the per-detection velocity (alpha * innovation spread over
 * [detectEvery] frames) is used to extrapolate a drawn position every frame
 * between detections so the overlay doesn't visibly jump. A detection whose
 * line at mid-frame jumps at least [gatePx] from the last *accepted*
 * position is rejected as a likely false detection; after more than
 * [maxStaleDetections] consecutive rejections, the tracker stops reporting
 * a position until a detection is accepted again.
 */
class LineTracker(
    private val frameHeight: Int,
    private val detectEvery: Int,
    private val alpha: Double = 0.4,
    private val gatePx: Double = 120.0,
    private val maxStaleDetections: Int = 6,
) {
    // state[line] = [m, c]; vel[line] = [dm, dc] per frame
    private var lastAccepted: Array<DoubleArray>? = null   // [3 lines][m, c]
    private var state: Array<DoubleArray>? = null          // [3 lines][m, c]
    private var vel: Array<DoubleArray> = Array(3) { DoubleArray(2) }
    /**
     * Starts far above maxStaleDetections so current() returns null and isTracking is false until
     * the first fit. Half of Int.MAX_VALUE leaves room for increments without overflowing.
     */
    private var failed = Int.MAX_VALUE / 2

    fun update(fits: Array<ConductorDetector.Fit>?) {
        if (fits == null) {
            failed++
            for (v in vel) { v[0] *= 0.8; v[1] *= 0.8 }
            return
        }
        val fitArr = Array(3) { i -> doubleArrayOf(fits[i].m, fits[i].c) }
        val s = state
        if (s == null) {
            state = fitArr
            // Copies the fits because state is later updated in place, and lastAccepted must keep
            // the raw fit.
            lastAccepted = Array(3) { fitArr[it].copyOf() }
            failed = 0
            return
        }
        val la = lastAccepted ?: s
        val midY = frameHeight / 2.0
        for (i in 0 until 3) {
            val predX = fitArr[i][0] * midY + fitArr[i][1]
            val lastX = la[i][0] * midY + la[i][1]
            if (abs(predX - lastX) >= gatePx) {
                // Post-increment compares the count before this rejection. Once more than
                // maxStaleDetections jumps in a row are rejected, the jump is accepted so the
                // tracker can re-lock.
                if (failed++ <= maxStaleDetections) {
                    for (v in vel) { v[0] *= 0.8; v[1] *= 0.8 }   // short exclusion
                    return
                }
                break
            }
        }
        for (i in 0 until 3) for (j in 0 until 2) {
            val newVal = alpha * fitArr[i][j] + (1 - alpha) * s[i][j]
            // Spreads the step over the frames until the next detection. For example, with alpha
            // 0.4, fit c 100 and state c 90, newVal is 94 and vel is (94-90)/4 = 1 px per frame.
            vel[i][j] = (newVal - s[i][j]) / detectEvery
            s[i][j] = newVal
        }
        lastAccepted = fitArr
        failed = 0
    }

    fun propagate() {
        val s = state ?: return
        for (i in 0 until 3) for (j in 0 until 2) s[i][j] += vel[i][j]
    }

    fun current(): Array<ConductorDetector.Fit>? {
        val s = state ?: return null
        if (failed > maxStaleDetections) return null
        return Array(3) { ConductorDetector.Fit(s[it][0], s[it][1]) }
    }

    val isTracking: Boolean get() = failed == 0
    val staleCount: Int get() = failed
}
