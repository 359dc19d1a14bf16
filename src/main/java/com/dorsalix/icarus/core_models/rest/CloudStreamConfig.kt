/*
 * Holds the settings for a cloud stream as a data class in which every field is nullable with a
 * default: WebRTC and proxy flags, stream type, media toggles, resolution, frame rate and WHIP
 * fallback tier.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.StreamType

data class CloudStreamConfig(
    val unleashWebRTC: Boolean? = false,
    val streamType: StreamType? = StreamType.RTC_STREAM_WHIP,
    val screenShare: Boolean? = false,
    val micOn: Boolean? = false,
    val remoteAudioOn: Boolean? = false,
    val resolution: Resolution? = Resolution.HD,
    val frameRate: FrameRate? = FrameRate.RATE_30,

    val isProxyOn: Boolean? = false,

    val whipFallbackTier: Int? = DEFAULT_WHIP_FALLBACK_TIER
) {
    companion object {
        const val DEFAULT_WHIP_FALLBACK_TIER = 2
    }
}
