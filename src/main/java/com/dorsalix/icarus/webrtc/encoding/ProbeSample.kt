package com.dorsalix.icarus.webrtc.encoding

/** One stats observation taken during a probe. */
data class ProbeSample(
    /** When the sample was taken, in milliseconds. */
    val timestampMs: Long,
    /** Measured bitrate estimate, or null if unavailable. */
    val measuredBps: Long?,
    /** Quality-limitation reason reported by the encoder, or null if none. */
    val qualityLimitationReason: String? = null,
    /** Packets lost, or null if unavailable. */
    val packetsLost: Long? = null,
) {
    /**
     * Matches "bandwidth" in any letter case. A null reason gives false.
     */
    val isLimitedByBandwidth: Boolean
        get() = qualityLimitationReason.equals("bandwidth", ignoreCase = true)
}
