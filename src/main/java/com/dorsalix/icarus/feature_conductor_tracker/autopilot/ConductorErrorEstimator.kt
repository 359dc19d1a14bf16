package com.dorsalix.icarus.feature_conductor_tracker.autopilot

import kotlin.math.max

/**
 * The conductor errors (lateral, heading, spacing) and the conductor spacing in pixels, each filtered
 * by its own [ConductorAxisEstimator]: predict, update, seed, estimate, and a confidence that falls as
 * the estimate coasts without detections.
 */
class ConductorErrorEstimator(private val config: ConductorGuidanceConfig = ConductorGuidanceConfig()) {

    val lateral = ConductorAxisEstimator(config.lateralMeasurementSigma, config.processSigma)
    val heading = ConductorAxisEstimator(config.headingMeasurementSigma, config.headingProcessSigma)
    val spacing = ConductorAxisEstimator(config.spacingMeasurementSigma, config.processSigma)

    /**
     * Kept out of isSeeded, so seedScale alone never makes the estimator seeded.
     */
    private val spacingPx = ConductorAxisEstimator(config.spacingMeasurementSigma, config.processSigma)
    private var frameWidth = 0

    /**
     * The filtered conductor spacing in pixels, never below [ConductorGuidanceConfig.minSpacingFractionOfWidth]
     * of [frameWidth]; that minimum alone until the spacing has been seeded.
     */
    fun spacingPixels(frameWidth: Int): Double {
        // Uses the width passed in, not the stored one. Width 1000 at a fraction of 0.05 gives a
        // 50 px floor.
        val minimum = frameWidth * config.minSpacingFractionOfWidth
        return when {
            spacingPx.isSeeded -> max(spacingPx.value, minimum)
            else -> minimum
        }
    }

    /** Set the pixel spacing as the prior. */
    fun seedScale(spacingPixels: Double) = spacingPx.seed(spacingPixels)

    fun updateScale(spacingPixels: Double) = spacingPx.update(spacingPixels)

    /**
     * Unseeded axes skip prediction, so calling this before any detection changes nothing.
     */
    fun predict(dtSeconds: Double) {
        lateral.predict(dtSeconds)
        heading.predict(dtSeconds)
        spacing.predict(dtSeconds)
        spacingPx.predict(dtSeconds)
    }

    fun update(measurement: ConductorMeasurement) {
        // Stored only for estimate(); it is 0 before the first seed or update and after reset.
        frameWidth = measurement.frameWidth
        lateral.update(measurement.lateral)
        heading.update(measurement.heading)
        spacing.update(measurement.spacing)
        spacingPx.update(measurement.spacingPixels)
    }

    fun seed(measurement: ConductorMeasurement) {
        frameWidth = measurement.frameWidth
        lateral.seed(measurement.lateral)
        heading.seed(measurement.heading)
        spacing.seed(measurement.spacing)
        spacingPx.seed(measurement.spacingPixels)
    }

    /**
     * Values are meaningless until isSeeded; the pixel spacing here is unclamped, unlike
     * spacingPixels().
     */
    fun estimate(): ConductorMeasurement = ConductorMeasurement(
        lateral = lateral.value,
        heading = heading.value,
        spacing = spacing.value,
        spacingPixels = spacingPx.value,
        frameWidth = frameWidth,
    )

    fun reset() {
        frameWidth = 0
        lateral.reset()
        heading.reset()
        spacing.reset()
        spacingPx.reset()
    }

    /**
     * Heading and pixel spacing are not checked; lateral and spacing gate readiness.
     */
    val isSeeded: Boolean get() = lateral.isSeeded && spacing.isSeeded

    /**
     * The staler of the two axes counts; Double.MAX_VALUE is the unseeded sentinel that
     * confidence() tests for.
     */
    fun secondsSinceDetection(): Double =
        if (isSeeded) max(lateral.secondsSinceUpdate, spacing.secondsSinceUpdate) else Double.MAX_VALUE

    /**
     * 1.0 on a fresh detection, decaying to 0.0 as the estimate coasts.
     *
     * Driven by whichever of the time and distance coast budgets is used up more. Always 0.0 when
     * unseeded or when the time budget is not positive.
     */
    fun confidence(metresSinceDetection: Double = 0.0): Float {
        val staleness = secondsSinceDetection()
        if (staleness == Double.MAX_VALUE) return 0f
        if (config.blindCoastSeconds <= 0.0) return 0f
        val seconds = staleness / config.blindCoastSeconds
        val metres = when {
            config.blindCoastMetres > 0.0 -> metresSinceDetection / config.blindCoastMetres
            else -> 0.0
        }
        // With a 4 s budget and 1 s stale, seconds = 0.25; with 20 m and 10 m travelled, metres =
        // 0.5, so confidence is 0.5.
        return (1.0 - max(seconds, metres)).coerceIn(0.0, 1.0).toFloat()
    }

}
