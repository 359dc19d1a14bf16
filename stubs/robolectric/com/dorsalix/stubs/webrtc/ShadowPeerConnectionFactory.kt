/*
 * Stand-in for the native side of the served WebRTC PeerConnectionFactory (see Natives.kt): it makes
 * the sources, tracks and peer connections the app asks for, and tells the codecs of the encoder
 * factory the app built it with.
 */
package com.dorsalix.stubs.webrtc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpCapabilities
import org.webrtc.SSLCertificateVerifier
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory

/**
 * Makes sources, tracks and peer connections as counted handles over plain objects.
 */
@Implements(PeerConnectionFactory::class, isInAndroidSdk = false)
class ShadowPeerConnectionFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateVideoSource(factory: Long, isScreencast: Boolean, alignTimestamps: Boolean): Long =
            Natives.ref(NativeSource("video", isScreencast))

        @JvmStatic
        @Implementation
        fun nativeCreateAudioSource(factory: Long, constraints: MediaConstraints?): Long = Natives.ref(NativeSource("audio", false))

        @JvmStatic
        @Implementation
        fun nativeCreateVideoTrack(factory: Long, id: String, source: Long): Long = Natives.ref(NativeTrack(id, "video", Natives.get(source)))

        @JvmStatic
        @Implementation
        fun nativeCreateAudioTrack(factory: Long, id: String, source: Long): Long = Natives.ref(NativeTrack(id, "audio", Natives.get(source)))

        /**
         * Configuration, constraints and verifier are ignored, unlike the library, which builds
         * the connection from them.
         */
        @JvmStatic
        @Implementation
        fun nativeCreatePeerConnection(factory: Long, config: PeerConnection.RTCConfiguration, constraints: MediaConstraints?,
                                       observer: Long, verifier: SSLCertificateVerifier?): Long =
            Natives.ref(NativePeer(Natives.get(factory), Natives.get(observer)))

        @JvmStatic
        @Implementation
        fun nativeGetRtpSenderCapabilities(factory: Long, type: MediaStreamTrack.MediaType): RtpCapabilities =
            ReflectionHelpers.callConstructor(RtpCapabilities::class.java,
                ClassParameter.from(List::class.java, Natives.get<NativeFactory>(factory).codecs(type, sending = true)),
                ClassParameter.from(List::class.java, emptyList<Any>()))
    }
}

/** The factory's builder: the native factory keeps the video encoder and decoder factories the app set. */
@Implements(PeerConnectionFactory.Builder::class, isInAndroidSdk = false)
class ShadowPeerConnectionFactoryBuilder {
    @RealObject
    private lateinit var builder: PeerConnectionFactory.Builder

    /**
     * Unlike the library's builder, this skips the check that initialize was called and keeps only
     * the video encoder and decoder factories.
     */
    @Implementation
    fun createPeerConnectionFactory(): PeerConnectionFactory {
        val native = NativeFactory(ReflectionHelpers.getField<VideoEncoderFactory?>(builder, "videoEncoderFactory"),
            ReflectionHelpers.getField<VideoDecoderFactory?>(builder, "videoDecoderFactory"))
        return ReflectionHelpers.callConstructor(PeerConnectionFactory::class.java,
            ClassParameter.from(Long::class.javaPrimitiveType, Natives.ref(native)))
    }
}
