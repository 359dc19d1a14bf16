package com.dorsalix.icarus.feature_conductor_tracker.autopilot

import kotlin.math.sqrt

/**
 * A 1-D Kalman filter with a random-walk model for one conductor error along one axis.
 *
 * Not thread-safe.
 */
class ConductorAxisEstimator(
    private val measurementSigma: Double,
    private val processSigma: Double,
) {
    private var estimate: Double = 0.0
    private var variance: Double = 0.0 // variance known to be zero until the first update
    private var staleSeconds: Double = 0.0
    private var seeded: Boolean = false

    /** Posterior estimate. Meaningless until [isSeeded]. */
    val value: Double get() = estimate

    /** One standard deviation of the estimate, in the same unit as the measurement. */
    val sigma: Double get() = sqrt(variance)

    val isSeeded: Boolean get() = seeded

    /** Seconds since the last accepted measurement. [Double.MAX_VALUE] until the first one. */
    val secondsSinceUpdate: Double get() = if (seeded) staleSeconds else Double.MAX_VALUE

    /**
     * Adopt the measurement as-is. The prior variance is the measurement variance rather than the
     * zero it would otherwise carry.
     */
    fun seed(measurement: Double) {
        estimate = measurement
        variance = measurementSigma * measurementSigma
        staleSeconds = 0.0
        seeded = true
    }

    /**
     * Back to unseeded: secondsSinceUpdate reports Double.MAX_VALUE again and the next update
     * seeds.
     */
    fun reset() {
        estimate = 0.0
        variance = 0.0
        staleSeconds = 0.0
        seeded = false
    }

    /**
     * Time update: the estimate is kept and the variance grows by the process noise over [dtSeconds].
     * Does nothing before the first measurement or for a non-positive step.
     */
    fun predict(dtSeconds: Double) {
        if (!seeded || dtSeconds <= 0.0) return
        // Variance grows linearly with time: processSigma 0.1 over 2 s adds 0.02.
        variance += processSigma * processSigma * dtSeconds
        staleSeconds += dtSeconds
    }

    /**
     * An unseeded filter has zero variance, so the gain would be 0 and the first reading ignored;
     * it seeds from it instead.
     */
    fun update(measurement: Double) {
        if (!seeded) {
            seed(measurement)
            return
        }
        // k = P/(P + sigma^2). The residual is not clamped.
        val k = variance / (measurementSigma * measurementSigma + variance)
        estimate += k * (measurement - estimate)
        // Posterior variance is P*s²/(P+s²), below both P and s². With P = s² = 1, k = 0.5, the
        // estimate moves halfway and the variance becomes 0.5.
        variance *= (1 - k)
        staleSeconds = 0.0
    }

    /** The gain the filter would apply to the next measurement. */
    internal fun gain(): Double = variance / (measurementSigma * measurementSigma + variance)
}
