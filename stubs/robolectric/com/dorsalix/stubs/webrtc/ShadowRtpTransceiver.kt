/*
 * Stand-in for the native methods of the served WebRTC RtpTransceiver, RtpSender and RtpReceiver that
 * the app reaches (see Natives.kt): their track, media kind, codec preferences and encoding parameters.
 */
package com.dorsalix.stubs.webrtc

import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.webrtc.MediaStreamTrack
import org.webrtc.RtcError
import org.webrtc.RtpCapabilities
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver

/**
 * Transceiver, sender and receiver natives read and change the plain objects behind their handles,
 * and each object they return gets a new handle of its own.
 */
@Implements(RtpTransceiver::class, isInAndroidSdk = false)
class ShadowRtpTransceiver {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetMediaType(transceiver: Long): MediaStreamTrack.MediaType = Natives.get<NativeTransceiver>(transceiver).kind

        @JvmStatic
        @Implementation
        fun nativeGetSender(transceiver: Long): RtpSender = RtpSender(Natives.ref(Natives.get<NativeTransceiver>(transceiver).sender))

        @JvmStatic
        @Implementation
        fun nativeGetReceiver(transceiver: Long): RtpReceiver = RtpReceiver(Natives.ref(Natives.get<NativeTransceiver>(transceiver).receiver))

        /** The preferences must be codecs of the transceiver's kind, as the library checks; none clears them. */
        @JvmStatic
        @Implementation
        fun nativeSetCodecPreferences(transceiver: Long, codecs: List<RtpCapabilities.CodecCapability>): RtcError {
            val t = Natives.get<NativeTransceiver>(transceiver)
            // Only the kind is checked here, while the library also refuses codecs that are not
            // among its capabilities.
            if (codecs.any { it.kind != t.kind }) return RtcError.error("Codec preferences hold a codec of another kind")
            t.preferences = codecs.ifEmpty { null }
            return RtcError.success()
        }
    }
}

@Implements(RtpSender::class, isInAndroidSdk = false)
class ShadowRtpSender {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetTrack(sender: Long): Long = Natives.get<NativeSender>(sender).track?.let(Natives::ref) ?: 0L

        @JvmStatic
        @Implementation
        fun nativeGetMediaType(sender: Long): String = Natives.get<NativeSender>(sender).kind

        /** The current parameters, under a new transaction id that the next set must carry. */
        @JvmStatic
        @Implementation
        fun nativeGetParameters(sender: Long): RtpParameters {
            val s = Natives.get<NativeSender>(sender)
            val e = s.encoding
            val copy = RtpParameters.Encoding(e.rid, e.active, e.scaleResolutionDownBy).apply {
                bitratePriority = e.bitratePriority
                maxBitrateBps = e.maxBitrateBps
                minBitrateBps = e.minBitrateBps
                maxFramerate = e.maxFramerate
                numTemporalLayers = e.numTemporalLayers
                ssrc = s.ssrc
            }
            val id = UUID.randomUUID().toString().also { synchronized(s) { s.transactionId = it } }
            val rtcp = ReflectionHelpers.callConstructor(RtpParameters.Rtcp::class.java,
                ClassParameter.from(String::class.java, s.id), ClassParameter.from(Boolean::class.javaPrimitiveType, true))
            return ReflectionHelpers.callConstructor(RtpParameters::class.java,
                ClassParameter.from(String::class.java, id),
                ClassParameter.from(RtpParameters.DegradationPreference::class.java, s.degradation),
                ClassParameter.from(RtpParameters.Rtcp::class.java, rtcp),
                ClassParameter.from(List::class.java, emptyList<Any>()),
                ClassParameter.from(List::class.java, listOf(copy)),
                ClassParameter.from(List::class.java, emptyList<Any>()))
        }

        /** Refused, as the library refuses them, unless they come from the last get, keep one encoding and a min not above the max. */
        @JvmStatic
        @Implementation
        fun nativeSetParameters(sender: Long, parameters: RtpParameters): Boolean {
            val s = Natives.get<NativeSender>(sender)
            val e = parameters.encodings.singleOrNull() ?: return false
            // Beyond the transaction id, the single encoding and the bitrate bounds nothing is
            // checked, so changes to rid or rtcp, which the library refuses, pass here and are
            // dropped.
            synchronized(s) {
                if (parameters.transactionId != s.transactionId) return false
                val min = e.minBitrateBps
                val max = e.maxBitrateBps
                if (min != null && max != null && min > max) return false
                s.transactionId = null
                s.degradation = parameters.degradationPreference
                s.encoding.active = e.active
                s.encoding.bitratePriority = e.bitratePriority
                s.encoding.maxBitrateBps = e.maxBitrateBps
                s.encoding.minBitrateBps = e.minBitrateBps
                s.encoding.maxFramerate = e.maxFramerate
                s.encoding.numTemporalLayers = e.numTemporalLayers
                s.encoding.scaleResolutionDownBy = e.scaleResolutionDownBy
            }
            return true
        }
    }
}

@Implements(RtpReceiver::class, isInAndroidSdk = false)
class ShadowRtpReceiver {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetTrack(receiver: Long): Long = Natives.ref(Natives.get<NativeReceiver>(receiver).track)
    }
}
