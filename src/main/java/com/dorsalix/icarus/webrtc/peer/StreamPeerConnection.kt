/*
 * Wraps one WebRTC PeerConnection for a WHIP or WHEP session and turns its callback API into
 * suspending calls that return Result values. The factory builds the wrapper, hands it to the
 * native factory as the observer, and then calls initialize. The initialize method stores the
 * connection and, for a subscriber, adds the receive-only transceivers. The caller then creates an
 * offer, may pass it through munge, and sets the local and remote descriptions. Observer callbacks
 * pass ICE candidates and remote tracks to the lambdas given at construction, and stats can be
 * polled through a cold flow.
 */
package com.dorsalix.icarus.webrtc.peer

import com.dorsalix.icarus.webrtc.utils.stringify
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsReport
import org.webrtc.RtpCapabilities
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import timber.log.Timber

/**
 * One side (publisher or subscriber) of a WHIP/WHEP session: wraps the [PeerConnection], turns
 * its callback API into suspending calls and forwards ICE candidates and remote tracks.
 */
internal class StreamPeerConnection(
    private val coroutineScope: CoroutineScope,
    private val type: StreamPeerType,
    private val mediaConstraints: MediaConstraints,
    private val onIceCandidate: ((IceCandidate, StreamPeerType) -> Unit)?,
    private val onTrack: ((RtpTransceiver?) -> Unit)?,
    private val onAudioTrack: ((RtpTransceiver?) -> Unit)?,
) : PeerConnection.Observer {

    /**
     * Set only by initialize, so any method that touches connection before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connection: PeerConnection
        private set

    /** Video bandwidth written into the offer by [munge]; null leaves the offer as it is. */
    private var sdpBitrateKbps: Int? = null

    /** A stats report every [STATS_INTERVAL_MS] until the collector is cancelled. */
    val stats: Flow<RTCStatsReport> = flow {
        // The flow is cold, so each collector runs its own loop, and the loop ends once that
        // collector's coroutine is cancelled.
        while (currentCoroutineContext().isActive) {
            // Suspends until the native stats callback answers, so ticks come at least
            // STATS_INTERVAL_MS apart, plus the report's own latency.
            emit(getStats())
            delay(STATS_INTERVAL_MS)
        }
    }

    /**
     * Called by StreamPeerConnectionFactory.makePeerConnection right after the native connection
     * is built, before any offer is made.
     */
    fun initialize(peerConnection: PeerConnection) {
        connection = peerConnection
        // A receive-only session offers one receiving transceiver per media kind.
        if (type == StreamPeerType.SUBSCRIBER) {
            // One RECV_ONLY init object serves both the audio and the video transceiver.
            val init = RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
            connection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, init)
            connection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, init)
        }
    }

    fun setSdpBitrateKbps(kbps: Int) {
        sdpBitrateKbps = kbps
    }

    /** Puts H264 first in the codec preferences of every video transceiver. */
    fun preferH264(codecs: List<RtpCapabilities.CodecCapability>?) {
        // Null capabilities or no H264 entry leave the codec preferences untouched.
        val all = codecs ?: return
        val h264 = all.filter { it.name.equals("H264", ignoreCase = true) }
        if (h264.isEmpty()) return
        // Keeps the relative order within each group, so [VP8, H264a, VP9, H264b] becomes [H264a,
        // H264b, VP8, VP9].
        val ordered = h264 + all.filterNot { it in h264 }
        // Only transceivers that already exist are changed, so tracks must be added before this
        // call for the preference to reach them.
        connection.transceivers
            .filter { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO }
            .forEach { it.setCodecPreferences(ordered) }
    }

    /** The offer with the video bandwidth from [setSdpBitrateKbps]. */
    fun munge(offer: SessionDescription): SessionDescription {
        // Without a prior setSdpBitrateKbps call, the same offer object is returned unchanged.
        val kbps = sdpBitrateKbps ?: return offer
        return SessionDescription(offer.type, withVideoBandwidth(offer.description, kbps))
    }

    suspend fun createOffer(): Result<SessionDescription> = suspendCancellableCoroutine { cont ->
        connection.createOffer(object : SdpCallback() {
            // A success callback with a null description still resumes the coroutine, but with a
            // failure, so callers get a single Result path.
            override fun onCreateSuccess(description: SessionDescription?) {
                cont.resume(
                    description?.let { Result.success(it) }
                        ?: Result.failure(IllegalStateException("Empty ${type.stringify()} offer"))
                )
            }

            override fun onCreateFailure(error: String?) {
                cont.resume(Result.failure(IllegalStateException("createOffer failed: $error")))
            }
        }, mediaConstraints)
    }

    suspend fun setLocalDescription(description: SessionDescription): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            connection.setLocalDescription(setCallback { cont.resume(it) }, description)
        }

    suspend fun setRemoteDescription(description: SessionDescription): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            connection.setRemoteDescription(setCallback { cont.resume(it) }, description)
        }

    /**
     * The isActive check avoids resuming a continuation whose collector was cancelled while the
     * native stats call was still running.
     */
    private suspend fun getStats(): RTCStatsReport = suspendCancellableCoroutine { cont ->
        connection.getStats { report -> if (cont.isActive) cont.resume(report) }
    }

    /**
     * Builds the observer shared by setLocalDescription and setRemoteDescription, which maps set
     * success or failure to a Result.
     */
    private fun setCallback(onResult: (Result<Unit>) -> Unit) = object : SdpCallback() {
        override fun onSetSuccess() = onResult(Result.success(Unit))
        override fun onSetFailure(error: String?) =
            onResult(Result.failure(IllegalStateException("set description failed: $error")))
    }

    /**
     * Null candidates are dropped, so the forwarded lambda only ever receives non-null candidates
     * tagged with this peer's type.
     */
    override fun onIceCandidate(candidate: IceCandidate?) {
        if (candidate == null) return
        onIceCandidate?.invoke(candidate, type)
    }

    /**
     * A null transceiver has no media type, so it goes to onTrack rather than onAudioTrack.
     */
    override fun onTrack(transceiver: RtpTransceiver?) {
        if (transceiver?.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
            onAudioTrack?.invoke(transceiver)
        } else {
            onTrack?.invoke(transceiver)
        }
    }

    override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
        Timber.tag(TAG).d("[${type.stringify()}] connection state: $newState")
    }

    override fun onSignalingChange(state: PeerConnection.SignalingState?) = Unit
    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        Timber.tag(TAG).d("[${type.stringify()}] ICE state: $state")
    }
    override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) = Unit
    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit
    override fun onAddStream(stream: MediaStream?) = Unit
    override fun onRemoveStream(stream: MediaStream?) = Unit
    override fun onDataChannel(channel: DataChannel?) = Unit
    override fun onRenegotiationNeeded() = Unit

    /**
     * Its no-op defaults let each call site override only the callbacks it expects.
     */
    private open class SdpCallback : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription?) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(error: String?) = Unit
        override fun onSetFailure(error: String?) = Unit
    }

    companion object {
        private const val TAG = "StreamPeerConnection"
        private const val STATS_INTERVAL_MS = 1_000L

        /**
         * Replaces the bandwidth lines of the video section with b=AS (kbps) and b=TIAS (bps),
         * placed after its c= line as SDP orders them.
         */
        fun withVideoBandwidth(sdp: String, kbps: Int): String {
            // Lines are split on CRLF and empty lines are dropped, which removes the trailing
            // empty entry left by the final CRLF.
            val lines = sdp.split("\r\n").filter { it.isNotEmpty() }
            val out = mutableListOf<String>()
            var inVideo = false
            for (line in lines) {
                // Each m= line starts a new media section, so inVideo holds only until the next m=
                // line, and session-level lines before the first m= line are never treated as
                // video.
                if (line.startsWith("m=")) inVideo = line.startsWith("m=video")
                // Existing b= lines in the video section are dropped, so no earlier bandwidth
                // value survives next to the new ones.
                if (inVideo && line.startsWith("b=")) continue
                out += line
                // The new lines are added only after a c= line, so a video section without one
                // loses its b= lines and gets none back.
                if (inVideo && line.startsWith("c=")) {
                    out += "b=AS:$kbps"
                    // With kbps = 2500 this writes b=AS:2500 and b=TIAS:2500000, and the Long
                    // multiplication keeps large kbps values from overflowing Int.
                    out += "b=TIAS:${kbps * 1000L}"
                }
            }
            // The output ends with CRLF, as the input did before splitting.
            return out.joinToString("\r\n", postfix = "\r\n")
        }
    }
}
