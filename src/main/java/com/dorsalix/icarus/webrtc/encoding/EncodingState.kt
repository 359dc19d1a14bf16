package com.dorsalix.icarus.webrtc.encoding

/** Observable probe/lock state. */
sealed interface EncodingState {
    /**
     * Both Probing and Locked carry a profile, so observers can read it without matching the
     * state.
     */
    val profile: EncodingProfile

    /** Probe in progress. */
    data class Probing(override val profile: EncodingProfile) : EncodingState

    /** Encoding settled at [tier] for [reason]. */
    data class Locked(
        override val profile: EncodingProfile,
        val tier: EncodingTier,
        val reason: LockReason,
        val measuredBps: Long?,
    ) : EncodingState
}
