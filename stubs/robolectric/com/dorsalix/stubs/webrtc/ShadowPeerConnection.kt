/*
 * Stand-in for the native methods of the served WebRTC PeerConnection the app reaches: each hands on to
 * the connection's NativePeer (see NativePeer.kt).
 */
package com.dorsalix.stubs.webrtc

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Hands each native method of the connection to the NativePeer behind its handle.
 */
@Implements(PeerConnection::class, isInAndroidSdk = false)
class ShadowPeerConnection {
    @RealObject
    private lateinit var real: PeerConnection

    private val peer: NativePeer get() = Natives.get(ReflectionHelpers.getField<Long>(real, "nativePeerConnection"))

    @Implementation
    fun nativeAddTrack(track: Long, streamIds: List<String>): RtpSender? =
        peer.addTrack(Natives.get(track), streamIds)?.let { RtpSender(Natives.ref(it)) }

    @Implementation
    fun nativeAddTransceiverOfType(type: MediaStreamTrack.MediaType, init: RtpTransceiver.RtpTransceiverInit): RtpTransceiver =
        peer.wrap(peer.addTransceiver(type, ReflectionHelpers.getField<RtpTransceiverDirection>(init, "direction")))

    @Implementation
    fun nativeGetTransceivers(): List<RtpTransceiver> = synchronized(peer) { peer.transceivers.toList() }.map(peer::wrap)

    @Implementation
    fun nativeCreateOffer(observer: SdpObserver, constraints: MediaConstraints?) = peer.createOffer(observer)

    @Implementation
    fun nativeSetLocalDescription(observer: SdpObserver, description: SessionDescription) = peer.setLocalDescription(observer, description)

    @Implementation
    fun nativeSetRemoteDescription(observer: SdpObserver, description: SessionDescription) = peer.setRemoteDescription(observer, description)

    /**
     * Stats reach the callback before this returns, on the caller's thread, whereas the library
     * delivers them later from its own thread.
     */
    @Implementation
    fun nativeNewGetStats(callback: RTCStatsCollectorCallback) = callback.onStatsDelivered(peer.stats())

    @Implementation
    fun nativeClose() = peer.close()

    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreatePeerConnectionObserver(observer: PeerConnection.Observer): Long = Natives.ref(observer)

        @JvmStatic
        @Implementation
        fun nativeFreeOwnedPeerConnection(handle: Long) = Natives.release(handle)
    }
}
