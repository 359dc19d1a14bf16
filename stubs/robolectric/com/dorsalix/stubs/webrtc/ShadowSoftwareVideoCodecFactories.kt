/*
 * Stand-in for the served WebRTC library's built-in software video codecs (see Natives.kt): libvpx's
 * VP8 and VP9, the ones its software encoder and decoder factories offer.
 */
package com.dorsalix.stubs.webrtc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoCodecInfo

private val SOFTWARE_CODECS = listOf("VP8" to emptyMap(), "VP9" to mapOf("profile-id" to "0"))

private fun softwareCodecs(): List<VideoCodecInfo> = SOFTWARE_CODECS.map { (name, params) -> VideoCodecInfo(name, params, emptyList()) }

@Implements(SoftwareVideoEncoderFactory::class, isInAndroidSdk = false)
class ShadowSoftwareVideoEncoderFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateFactory(): Long = Natives.ref(SOFTWARE_CODECS)

        @JvmStatic
        @Implementation
        fun nativeGetSupportedCodecs(factory: Long): List<VideoCodecInfo> = softwareCodecs()
    }
}

@Implements(SoftwareVideoDecoderFactory::class, isInAndroidSdk = false)
class ShadowSoftwareVideoDecoderFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateFactory(): Long = Natives.ref(SOFTWARE_CODECS)

        @JvmStatic
        @Implementation
        fun nativeGetSupportedCodecs(factory: Long): List<VideoCodecInfo> = softwareCodecs()
    }
}
