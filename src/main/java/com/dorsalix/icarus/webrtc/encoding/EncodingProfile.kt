package com.dorsalix.icarus.webrtc.encoding

/**
 * Encoding parameters: bitrate range, frame rate, encode size and degradation preference.
 */
data class EncodingProfile(
    val minBitrateBps: Int,
    val maxBitrateBps: Int,
    val fps: Int,
    val width: Int,
    val height: Int,
    val degradation: DegradationMode = DegradationMode.DISABLED,
) {
    /** True when the bitrate range collapses to a single value. */
    val isLocked: Boolean
        get() = minBitrateBps == maxBitrateBps
}
