package com.dorsalix.icarus.webrtc

import com.dorsalix.icarus.webrtc.encoding.EncodingTier
import kotlin.ranges.coerceIn

/**
 * WebRTC / WHIP path tuning.
 */
object WebRtcConfig {

    /**
     * Index into [EncodingTier.LADDER] of the tier the WHIP fallback path
     * starts at. Out-of-range values are clamped to the ladder's bounds.
     */
    var whipFallbackTier: Int = 2
        set(value) {
            // Setting -1 stores 0, and values above lastIndex store lastIndex, so reads are always
            // valid indices.
            field = value.coerceIn(0, EncodingTier.LADDER.lastIndex)
        }
}
