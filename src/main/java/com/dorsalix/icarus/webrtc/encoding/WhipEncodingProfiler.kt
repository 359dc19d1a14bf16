package com.dorsalix.icarus.webrtc.encoding

import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.toFPS
import kotlin.math.max

/**
 * Single authority for the WHIP video encoder's bitrate / FPS / resolution.
 *
 * Starts in a probing state and records the best measured bitrate from [onSample]. Once
 * [probeWindowMs] has passed since the first sample (or [onProbeDeadline] is called) it locks to
 * the tier fitting the measured capacity scaled by [safetyFactor], or to the fallback tier when
 * nothing was measured. An explicitly set resolution caps the chosen tier.
 */
class WhipEncodingProfiler(
    videoConfig: AutoflyVideoConfig = AutoflyVideoConfig(),
    fallbackTierIndex: Int = 2,
    private val probeWindowMs: Long = PROBE_WINDOW_MS,
    private val safetyFactor: Double = SAFETY_FACTOR,
) {

    companion object {
        const val PROBE_WINDOW_MS = 8_000L
        const val SAFETY_FACTOR = 0.8
        const val DEFAULT_FPS = 10
    }

    private val fallbackTier = EncodingTier.at(fallbackTierIndex)
    private val lock = Any()

    private var config: AutoflyVideoConfig = videoConfig

    // timestamp of the first sample; null = probe not yet started
    @Volatile
    private var probeStartedAtMs: Long? = null

    private var bestMeasuredBps: Long? = null
    private var lockedBaseTier: EncodingTier? = null

    @Volatile
    var state: EncodingState = EncodingState.Probing(probingProfile())
        private set

    /** True once the first sample has started the probe window. */
    val hasStarted: Boolean
        get() = probeStartedAtMs != null

    fun onSample(sample: ProbeSample): EncodingState {
        synchronized(lock) {
            // Once locked, samples no longer change anything; the tier is chosen only once per
            // instance.
            if (state is EncodingState.Locked) return state

            if (probeStartedAtMs == null) {
                probeStartedAtMs = sample.timestampMs
            }

            // Null, zero or negative measurements are ignored; only the highest value seen is
            // kept.
            sample.measuredBps
                ?.takeIf { it > 0 }
                ?.let { bestMeasuredBps = max(bestMeasuredBps ?: 0L, it) }

            // The start was set just above; the local copy is needed because a volatile var can't
            // be smart-cast.
            val probeStartMs = probeStartedAtMs ?: sample.timestampMs
            // The window runs on sample timestamps from the first sample, so with the default it
            // locks on the first sample at least 8000 ms after the start.
            if (sample.timestampMs - probeStartMs >= probeWindowMs) {
                lock()
            }
            return state
        }
    }

    fun onProbeDeadline(): EncodingState {
        synchronized(lock) {
            if (state is EncodingState.Locked) return state
            lock()
            return state
        }
    }

    fun updateVideoConfig(videoConfig: AutoflyVideoConfig): EncodingState = synchronized(lock) {
        config = videoConfig
        state = when (val current = state) {
            is EncodingState.Probing -> EncodingState.Probing(probingProfile())
            is EncodingState.Locked -> {
                val baseTier = lockedBaseTier ?: current.tier
                val (tier, byCeiling) = applyCeiling(baseTier)
                EncodingState.Locked(
                    profile = lockedProfile(tier),
                    tier = tier,
                    reason = when {
                        // The reason is derived again, so removing the ceiling reverts it to PROBE
                        // or FALLBACK.
                        byCeiling -> LockReason.USER_CEILING
                        current.measuredBps == null -> LockReason.FALLBACK
                        else -> LockReason.PROBE
                    },
                    measuredBps = current.measuredBps,
                )
            }
        }
        state
    }

    private fun lock() {
        val measured = bestMeasuredBps
        // Example: a best measurement of 10_000_000 bps with factor 0.8 looks for a tier fitting
        // 8_000_000 bps.
        val probedTier = measured?.let { EncodingTier.forCapacity((it * safetyFactor).toLong()) }
        val baseTier = probedTier ?: fallbackTier
        // The uncapped tier is kept so that a later config change can lift or remove the ceiling.
        lockedBaseTier = baseTier
        val (tier, byCeiling) = applyCeiling(baseTier)
        state = EncodingState.Locked(
            profile = lockedProfile(tier),
            tier = tier,
            reason = when {
                byCeiling -> LockReason.USER_CEILING
                probedTier == null -> LockReason.FALLBACK
                else -> LockReason.PROBE
            },
            measuredBps = measured,
        )
    }

    private fun applyCeiling(requested: EncodingTier): Pair<EncodingTier, Boolean> {
        val ceiling = ceilingTier()
        return when {
            ceiling == null -> requested to false
            // A ceiling only lowers the tier and never raises it.
            ceiling.index < requested.index -> ceiling to true
            else -> requested to false
        }
    }

    /** The tier implied by an explicitly set resolution, or null when none is set. */
    private fun ceilingTier(): EncodingTier? =
        config.resolution
            .takeIf { config.isResolutionExplicit }
            ?.let { EncodingTier.forResolution(it) }

    private fun fps(): Int =
        if (config.isFrameRateExplicit) config.frameRate.toFPS() ?: DEFAULT_FPS else DEFAULT_FPS

    private fun probingProfile(): EncodingProfile {
        // While probing, the resolution comes from the capped fallback tier, and the bitrate may
        // span the lowest tier to the capped highest one.
        val (seedTier) = applyCeiling(fallbackTier)
        val (highestTier) = applyCeiling(EncodingTier.highest)
        return EncodingProfile(
            minBitrateBps = EncodingTier.lowest.bitrateBps,
            maxBitrateBps = highestTier.bitrateBps,
            fps = fps(),
            width = seedTier.width,
            height = seedTier.height,
        )
    }

    /**
     * Min equals max, which pins the bitrate to the tier.
     */
    private fun lockedProfile(tier: EncodingTier): EncodingProfile {
        return EncodingProfile(
            minBitrateBps = tier.bitrateBps,
            maxBitrateBps = tier.bitrateBps,
            fps = fps(),
            width = tier.width,
            height = tier.height,
        )
    }
}
