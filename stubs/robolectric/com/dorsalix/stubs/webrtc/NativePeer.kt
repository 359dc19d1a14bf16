/*
 * Stand-in for the native peer connection of the served WebRTC library (see Natives.kt): the session
 * signalling with its states, and no media transport. The offer is SDP built from the transceivers the
 * app added (one BUNDLEd section each, with the factory's codecs in the app's preferred order); setting
 * it gathers one host candidate on a UDP socket of this machine; the answer must answer that offer, and
 * sets each transceiver's direction, reports the remote tracks it sends and connects ICE when it gives
 * the remote side's candidate. States and candidates are told to the observer as the library does,
 * on the calling thread; stats count what the sources were given.
 */
package com.dorsalix.stubs.webrtc

import java.net.DatagramSocket
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.webrtc.IceCandidate
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.IceGatheringState
import org.webrtc.PeerConnection.PeerConnectionState
import org.webrtc.PeerConnection.SignalingState
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport
import org.webrtc.RtpTransceiver
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

internal class NativePeer(private val factory: NativeFactory, private val observer: PeerConnection.Observer) {
    val transceivers: MutableList<NativeTransceiver> = mutableListOf()
    var signaling = SignalingState.STABLE
        private set
    var ice = IceConnectionState.NEW
        private set
    var state = PeerConnectionState.NEW
        private set
    private var local: SessionDescription? = null
    private var socket: DatagramSocket? = null
    private val sessionId = (1L..Long.MAX_VALUE / 2).random()
    private var version = 1
    private val ufrag = UUID.randomUUID().toString().replace("-", "").take(4)
    private val pwd = UUID.randomUUID().toString().replace("-", "").take(24)
    private val cname = UUID.randomUUID().toString().take(16)
    /**
     * The fingerprint is a SHA-256 of the ICE password and no DTLS certificate exists, whereas the
     * library's a=fingerprint is the digest of the certificate it uses for the DTLS handshake.
     */
    private val fingerprint = MessageDigest.getInstance("SHA-256").digest(pwd.toByteArray()).joinToString(":") { "%02X".format(it) }

    @Synchronized
    fun addTransceiver(kind: MediaStreamTrack.MediaType, direction: RtpTransceiverDirection, track: NativeTrack? = null, streamIds: List<String> = emptyList()): NativeTransceiver {
        val name = if (kind == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) "audio" else "video"
        val remote = NativeTrack(UUID.randomUUID().toString(), name, null)
        return NativeTransceiver(transceivers.size.toString(), kind, direction, NativeSender(name, track, streamIds), NativeReceiver(remote))
            .also { transceivers += it }
    }

    fun addTrack(track: NativeTrack, streamIds: List<String>): NativeSender? {
        val kind = if (track.kind == "audio") MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
        if (signaling == SignalingState.CLOSED) return null
        return addTransceiver(kind, RtpTransceiverDirection.SEND_RECV, track, streamIds).sender
    }

    fun createOffer(callback: SdpObserver) {
        if (signaling == SignalingState.CLOSED) return callback.onCreateFailure("CreateOffer called when PeerConnection is closed.")
        callback.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, offer()))
    }

    /** The offer: the session, then one section per transceiver with its codecs, direction, track and ICE/DTLS parameters. */
    @Synchronized
    private fun offer(): String = buildString {
        val streams = transceivers.flatMap { it.sender.streamIds }.distinct()
        append("v=0\r\no=- $sessionId ${version++} IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
        if (transceivers.isNotEmpty()) append("a=group:BUNDLE ${transceivers.joinToString(" ") { it.mid }}\r\n")
        append("a=msid-semantic: WMS${streams.joinToString("") { " $it" }}\r\n")
        transceivers.forEach { t ->
            val sending = t.direction == RtpTransceiverDirection.SEND_RECV || t.direction == RtpTransceiverDirection.SEND_ONLY
            val codecs = t.preferences ?: factory.codecs(t.kind, sending)
            append("m=${t.kindName} 9 UDP/TLS/RTP/SAVPF ${codecs.joinToString(" ") { it.preferredPayloadType.toString() }}\r\n")
            append("c=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n")
            append("a=ice-ufrag:$ufrag\r\na=ice-pwd:$pwd\r\na=ice-options:trickle\r\n")
            append("a=fingerprint:sha-256 $fingerprint\r\na=setup:actpass\r\na=mid:${t.mid}\r\n")
            append("a=${sdpDirection(t.direction)}\r\n")
            val track = t.sender.track
            if (sending && track != null) append("a=msid:${t.sender.streamIds.firstOrNull() ?: "-"} ${track.id}\r\n")
            append("a=rtcp-mux\r\n")
            codecs.forEach { c ->
                val channels = c.numChannels?.let { "/$it" } ?: ""
                append("a=rtpmap:${c.preferredPayloadType} ${c.name}/${c.clockRate}$channels\r\n")
                if (c.parameters.isNotEmpty()) {
                    append("a=fmtp:${c.preferredPayloadType} ${c.parameters.entries.joinToString(";") { "${it.key}=${it.value}" }}\r\n")
                }
            }
            if (sending && track != null) append("a=ssrc:${t.sender.ssrc} cname:$cname\r\n")
        }
    }

    fun setLocalDescription(callback: SdpObserver, description: SessionDescription) {
        val failure = synchronized(this) {
            when {
                // The only local description accepted is an offer made in STABLE; the library also
                // takes a local answer (or provisional answer) after a remote offer.
                description.type != SessionDescription.Type.OFFER -> "Only an offer can be set as the local description here"
                signaling != SignalingState.STABLE -> "Failed to set local offer sdp: Called in wrong state: $signaling"
                mids(description.description) != transceivers.map { it.mid } -> "Failed to set local offer sdp: the sections differ from the transceivers"
                else -> null.also { local = description }
            }
        }
        if (failure != null) return callback.onSetFailure(failure)
        signaling(SignalingState.HAVE_LOCAL_OFFER)
        callback.onSetSuccess()
        gather()
    }

    /** One host candidate of the first (BUNDLE) section, on a UDP socket bound for this session. */
    private fun gather() {
        // One loopback host candidate is gathered, only for the first offer set on this peer,
        // while the library gathers on the device's network interfaces, adding server-reflexive
        // and relay candidates when STUN or TURN servers are configured.
        if (socket != null || transceivers.isEmpty()) return
        observer.onIceGatheringChange(IceGatheringState.GATHERING)
        val udp = DatagramSocket(0, InetAddress.getLoopbackAddress()).also { socket = it }
        observer.onIceCandidate(IceCandidate(transceivers[0].mid, 0,
            "candidate:1 1 udp 2122260223 ${udp.localAddress.hostAddress} ${udp.localPort} typ host generation 0 ufrag $ufrag network-id 1"))
        observer.onIceGatheringChange(IceGatheringState.COMPLETE)
    }

    fun setRemoteDescription(callback: SdpObserver, description: SessionDescription) {
        val sdp = description.description
        val sections = sdp.split(Regex("\r?\n(?=m=)")).drop(1).map { section -> section.lines().map(String::trim) }
        val failure = synchronized(this) {
            when {
                // Only an answer to this side's offer is taken; the library also accepts a remote
                // offer in STABLE, which moves it to HAVE_REMOTE_OFFER.
                description.type != SessionDescription.Type.ANSWER -> "Only an answer to the local offer can be set here"
                signaling != SignalingState.HAVE_LOCAL_OFFER -> "Failed to set remote answer sdp: Called in wrong state: $signaling"
                mids(sdp) != mids(local!!.description) ->
                    "Failed to set remote answer sdp: The order of m-lines in answer doesn't match order in offer. Rejecting answer."
                sdp.lines().none { it.trim().startsWith("a=ice-ufrag:") } ->
                    "Failed to set remote answer sdp: Session error code: ERROR_CONTENT. ICE ufrag missing."
                else -> null
            }
        }
        if (failure != null) return callback.onSetFailure(failure)
        val received = mutableListOf<NativeTransceiver>()
        synchronized(this) {
            transceivers.zip(sections).forEach { (t, section) ->
                val theirs = section.firstOrNull { it.removePrefix("a=") in DIRECTIONS.keys }?.removePrefix("a=") ?: "sendrecv"
                // Their sending is our receiving and the other way round, within what this side offered.
                val mine = DIRECTIONS.getValue(sdpDirection(t.direction))
                val weSend = mine.first && DIRECTIONS.getValue(theirs).second
                val weReceive = mine.second && DIRECTIONS.getValue(theirs).first
                t.current = DIRECTIONS.entries.first { it.value == (weSend to weReceive) }.key.let(::rtpDirection)
                if (weReceive && section.any { it.startsWith("a=msid:") || it.startsWith("a=ssrc:") }) received += t
            }
        }
        signaling(SignalingState.STABLE)
        callback.onSetSuccess()
        received.forEach { observer.onTrack(wrap(it)) }
        ice(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING)
        // ICE counts as connected only because the answer carries an a=candidate line; no
        // connectivity checks run, and candidates later passed one by one never connect it, unlike
        // the library, which connects once a checked candidate pair succeeds.
        if (sdp.lines().any { it.trim().startsWith("a=candidate:") }) ice(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED)
    }

    /** A report with the transport, the candidate pair, and what each sender was given and each receiver got. */
    fun stats(): RTCStatsReport {
        val now = System.nanoTime() / 1000
        val map = linkedMapOf<String, RTCStats>()
        fun add(id: String, type: String, members: Map<String, Any?>) {
            map[id] = RTCStats(now, type, id, members.filterValues { it != null })
        }
        val connected = ice == IceConnectionState.CONNECTED
        val sent = synchronized(this) { transceivers.toList() }.filter { it.current?.let(::sends) ?: false }
        // Bytes sent are what the sending tracks' sources were fed, not RTP packets that left a
        // transport as in the library's stats, and received counts stay zero because no media is
        // carried.
        val bytes = sent.sumOf { t -> t.sender.track?.source?.bytes ?: 0L }
        add("T01", "transport", mapOf("bytesSent" to bytes.toBigInteger(), "bytesReceived" to 0.toBigInteger(),
            "dtlsState" to if (connected) "connected" else "new", "selectedCandidatePairId" to "CP01".takeIf { connected }))
        add("CP01", "candidate-pair", mapOf("state" to if (connected) "succeeded" else "in-progress", "nominated" to connected,
            "transportId" to "T01"))
        synchronized(this) { transceivers.toList() }.forEach { t ->
            val source = t.sender.track?.source
            if (t.current?.let(::sends) == true && t.sender.track != null) {
                add("MS${t.sender.track.id}", "media-source", mapOf("kind" to t.kindName, "trackIdentifier" to t.sender.track.id,
                    "frames" to source?.frames?.takeIf { t.kindName == "video" }, "width" to source?.width?.takeIf { it > 0 },
                    "height" to source?.height?.takeIf { it > 0 },
                    "framesPerSecond" to source?.framesPerSecond()?.toDouble()?.takeIf { t.kindName == "video" }))
                add("OT${t.mid}", "outbound-rtp", mapOf("kind" to t.kindName, "mid" to t.mid, "ssrc" to t.sender.ssrc,
                    "bytesSent" to (source?.bytes ?: 0L).toBigInteger(), "framesSent" to source?.frames?.takeIf { t.kindName == "video" },
                    "mediaSourceId" to "MS${t.sender.track.id}", "transportId" to "T01"))
            }
            if (t.current?.let(::receives) == true) {
                add("IT${t.mid}", "inbound-rtp", mapOf("kind" to t.kindName, "mid" to t.mid, "bytesReceived" to 0.toBigInteger(),
                    "packetsReceived" to 0L, "trackIdentifier" to t.receiver.track.id, "transportId" to "T01"))
            }
        }
        return RTCStatsReport(now, map)
    }

    fun close() {
        synchronized(this) {
            if (signaling == SignalingState.CLOSED) return
            socket?.close()
        }
        signaling(SignalingState.CLOSED)
        ice(IceConnectionState.CLOSED, PeerConnectionState.CLOSED)
    }

    /** A Java RtpTransceiver owning a new reference to [t], as the library hands them out. */
    fun wrap(t: NativeTransceiver): RtpTransceiver =
        ReflectionHelpers.callConstructor(RtpTransceiver::class.java, ClassParameter.from(Long::class.javaPrimitiveType, Natives.ref(t)))

    private fun signaling(new: SignalingState) {
        synchronized(this) { signaling = new }
        observer.onSignalingChange(new)
    }

    private fun ice(newIce: IceConnectionState, newState: PeerConnectionState) {
        synchronized(this) {
            if (ice == newIce) return
            ice = newIce
            state = newState
        }
        observer.onIceConnectionChange(newIce)
        observer.onStandardizedIceConnectionChange(newIce)
        observer.onConnectionChange(newState)
    }

    private fun mids(sdp: String) = sdp.lines().map(String::trim).filter { it.startsWith("a=mid:") }.map { it.substringAfter(":") }

    private companion object {
        /** Each SDP direction as (sends, receives). */
        val DIRECTIONS = mapOf("sendrecv" to (true to true), "sendonly" to (true to false), "recvonly" to (false to true), "inactive" to (false to false))

        fun sdpDirection(d: RtpTransceiverDirection) = when (d) {
            RtpTransceiverDirection.SEND_RECV -> "sendrecv"
            RtpTransceiverDirection.SEND_ONLY -> "sendonly"
            RtpTransceiverDirection.RECV_ONLY -> "recvonly"
            else -> "inactive"
        }

        fun rtpDirection(sdp: String) = when (sdp) {
            "sendrecv" -> RtpTransceiverDirection.SEND_RECV
            "sendonly" -> RtpTransceiverDirection.SEND_ONLY
            "recvonly" -> RtpTransceiverDirection.RECV_ONLY
            else -> RtpTransceiverDirection.INACTIVE
        }

        fun sends(d: RtpTransceiverDirection) = d == RtpTransceiverDirection.SEND_RECV || d == RtpTransceiverDirection.SEND_ONLY
        fun receives(d: RtpTransceiverDirection) = d == RtpTransceiverDirection.SEND_RECV || d == RtpTransceiverDirection.RECV_ONLY
    }
}
