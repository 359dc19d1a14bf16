package com.dorsalix.icarus.core_sdk_architecture

import kotlin.collections.ArrayDeque

/**
 * Decides whether the very recent past is consistent with a landing.
 *
 * The check looks only at what the aircraft has done in the last few seconds:
 *  1. a recent landing signal confirms the stop on its own;
 *  2. otherwise, the relative altitude trail - it must have descended to ground level,
 *     or held near the ground, within the window.
 */
internal class LandEventValidator(private val now: () -> Long = System::currentTimeMillis) {
    companion object {
        /**
         * A trailing window of samples decides on its own; nothing older may contribute to
         * the verdict.
         */
        const val ALTITUDE_WINDOW_MS = 10_000L

        /** A landing signal this recent and it is trusted on its own. */
        const val LANDING_SIGNAL_WINDOW_MS = 10_000L

        /** Relative altitude at or below this counts as being at ground level. */
        const val GROUND_ALTITUDE_M = 3f

        /** Relative altitude at or below this counts as having actually reached the ground. */
        const val NEAR_GROUND_M = 1f

        /** A fall of at least this much over the window counts as a descent. */
        const val DESCENT_MIN_DROP_M = 0.5f

        /**
         * The newest sample must be this fresh, otherwise a telemetry gap may have left a
         * stale low reading behind.
         */
        const val SAMPLE_STALENESS_MS = 3_000L

        /** Minimum spacing between retained samples, to bound the buffer. */
        const val MIN_SAMPLE_INTERVAL_MS = 250L
    }

    sealed class Verdict(val isConfirmed: Boolean, val reason: String) {
        /** A landing signal was reported within the window. */
        class ConfirmedByLandingState(reason: String) : Verdict(true, reason)

        /** Relative altitude fell to, or held at, ground level within the window. */
        class ConfirmedByDescent(reason: String) : Verdict(true, reason)

        class Unconfirmed(reason: String) : Verdict(false, reason)

        override fun toString() = "${javaClass.simpleName}($reason)"
    }

    private data class Sample(
        val at: Long,
        val altitude: Float
    )

    private val samples = ArrayDeque<Sample>()
    private var lastLandingSignalAt: Long? = null

    @Synchronized
    fun onLandingSignal(active: Boolean) {
        // An inactive signal never clears an earlier one; only reset does.
        if (active) lastLandingSignalAt = now()
    }

    @Synchronized
    fun onAltitudeSample(altitude: Float?) {
        altitude ?: return
        val at = now()
        // A sample under 250ms after the last kept one is dropped, not merged: readings at 0, 100
        // and 300ms keep 0 and 300. A clock that steps back also drops samples.
        if (samples.lastOrNull()?.let { at - it.at < MIN_SAMPLE_INTERVAL_MS } == true) return
        samples.addLast(Sample(at, altitude))
        // Trimming on insert bounds the buffer to about 10s / 250ms, so roughly 41 samples.
        trim(at)
    }

    @Synchronized
    fun reset() {
        samples.clear()
        lastLandingSignalAt = null
    }

    @Synchronized
    fun classifyStop(): Verdict {
        val at = now()
        val landingSignalAge = lastLandingSignalAt?.let { at - it }
        // Checked before telemetry, so a signal within 10s confirms even with missing or stale
        // altitude.
        if (landingSignalAge != null && landingSignalAge <= LANDING_SIGNAL_WINDOW_MS) {
            return Verdict.ConfirmedByLandingState("landing state ${landingSignalAge}ms ago")
        }
        // Trim first, so samples older than the window cannot feed the drop or the held check.
        trim(at)

        val newest = samples.lastOrNull() ?: return Verdict.Unconfirmed(
            "no altitude telemetry, landingSignalAge=$landingSignalAge"
        )
        val age = at - newest.at
        if (age > SAMPLE_STALENESS_MS) {
            return Verdict.Unconfirmed("altitude telemetry stale by ${age}ms (last ${newest.altitude}m)")
        }
        if (newest.altitude > GROUND_ALTITUDE_M) {
            return Verdict.Unconfirmed("aircraft at ${newest.altitude}m, above ground level")
        }
        // Measured from the oldest kept sample, not the peak. For example, 2.0m then 1.2m gives
        // 0.8, which counts as a descent. A climb gives a negative drop.
        val drop = samples.first().altitude - newest.altitude
        // With one sample, drop is 0, so that sample alone must be at or below 1m.
        val heldOnGround = samples.all { it.altitude <= NEAR_GROUND_M }
        return when {
            drop >= DESCENT_MIN_DROP_M -> Verdict.ConfirmedByDescent("descended ${drop}m to ${newest.altitude}m")
            heldOnGround -> Verdict.ConfirmedByDescent("held at ${newest.altitude}m, near ground")
            else -> Verdict.Unconfirmed("at ${newest.altitude}m but no descent (${drop}m over window)")
        }
    }

    /**
     * No trim or freshness check, so this may return an old reading.
     */
    @Synchronized
    fun lastAltitude(): Float? = samples.lastOrNull()?.altitude

    /**
     * The aircraft is low right now: a sample exists, it is fresh and it is at ground
     * level.
     */
    @Synchronized
    fun hasFreshGroundContact(): Boolean {
        val newest = samples.lastOrNull() ?: return false
        return now() - newest.at <= SAMPLE_STALENESS_MS &&
            newest.altitude <= GROUND_ALTITUDE_M
    }

    /**
     * Assumes samples are in time order. A sample exactly 10s old is kept.
     */
    private fun trim(at: Long) {
        val cutoff = at - ALTITUDE_WINDOW_MS
        while (samples.isNotEmpty() && samples.first().at < cutoff) {
            samples.removeFirst()
        }
    }
}
