/*
 * Stand-in for the native side of the served WebRTC library (io.github.webrtc-sdk:android), whose
 * jingle_peerconnection_so is an Android build that can't load here: the objects behind the native
 * handles its Java classes hold. As in the library, a handle is one counted reference: each Java
 * wrapper owns its own and gives it back with JniCommon.nativeReleaseRef; the object lives on as long
 * as the others refer to it. The shadows in this package are the native methods the app reaches.
 */
package com.dorsalix.stubs.webrtc

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.webrtc.MediaStreamTrack
import org.webrtc.RtpCapabilities
import org.webrtc.RtpParameters
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory

internal object Natives {
    private class Ref(val target: Any, var count: Int)

    private val next = AtomicLong(1)
    private val refs = ConcurrentHashMap<Long, Ref>()

    /** A new handle referring to [target]. */
    fun ref(target: Any): Long = next.getAndIncrement().also { refs[it] = Ref(target, 1) }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T = (refs[handle] ?: error("No native object behind handle $handle")).target as T

    fun addRef(handle: Long) {
        refs[handle]?.let { synchronized(it) { it.count++ } }
    }

    fun release(handle: Long) {
        val ref = refs[handle] ?: return
        synchronized(ref) { if (--ref.count <= 0) refs.remove(handle) }
    }
}

/** The peer connection factory: the codecs it sends and receives are those of the factories the app gave it. */
internal class NativeFactory(private val encoders: VideoEncoderFactory?, private val decoders: VideoDecoderFactory?) {
    /** The codecs of [kind]: opus for audio; for video the encoder (sending) or decoder factory's, VP8 first as the library orders them. */
    fun codecs(kind: MediaStreamTrack.MediaType, sending: Boolean): List<RtpCapabilities.CodecCapability> {
        if (kind == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
            return listOf(capability(111, "opus", kind, 48000, 2, mapOf("minptime" to "10", "useinbandfec" to "1")))
        }
        val infos = (if (sending) encoders?.supportedCodecs else decoders?.supportedCodecs).orEmpty().distinctBy { it.name to it.params }
        return infos.mapIndexed { i, info -> capability(96 + 2 * i, info.name, kind, 90000, null, info.params) }
    }

    private fun capability(pt: Int, name: String, kind: MediaStreamTrack.MediaType, clock: Int, channels: Int?, params: Map<String, String>) =
        RtpCapabilities.CodecCapability().apply {
            preferredPayloadType = pt
            this.name = name
            this.kind = kind
            clockRate = clock
            numChannels = channels
            parameters = params
            mimeType = "${kind.name.removePrefix("MEDIA_TYPE_").lowercase()}/$name"
        }
}

/** A video or audio source: its state, the format it adapts frames to and the frames it was given. */
internal class NativeSource(val kind: String, @Volatile var screencast: Boolean) {
    @Volatile var live = false
    @Volatile var maxFps = 0
    @Volatile var frames = 0L
    @Volatile var bytes = 0L
    @Volatile var lastFrameNs = Long.MIN_VALUE
    @Volatile var width = 0
    @Volatile var height = 0
    /** When the frames were taken (System.nanoTime), for the frame rate. */
    val recent = ArrayDeque<Long>()

    /** The frames taken in the last second. */
    @Synchronized
    fun framesPerSecond(): Int {
        val now = System.nanoTime()
        while (recent.isNotEmpty() && now - recent.first() >= 1_000_000_000L) recent.removeFirst()
        return recent.size
    }
}

internal class NativeTrack(val id: String, val kind: String, val source: NativeSource?) {
    @Volatile var enabled = true
}

/** A sender's track and the encoding parameters last set on it. */
internal class NativeSender(val kind: String, val track: NativeTrack?, val streamIds: List<String>) {
    val id: String = track?.id ?: UUID.randomUUID().toString()
    val ssrc = (1_000_000L..4_000_000_000L).random()
    var transactionId: String? = null
    var degradation: RtpParameters.DegradationPreference? = null
    val encoding = RtpParameters.Encoding(null, true, null)
}

internal class NativeReceiver(val track: NativeTrack)

/** One m-section of the session: its media kind, direction, sender and receiver. */
internal class NativeTransceiver(val mid: String, val kind: MediaStreamTrack.MediaType, @Volatile var direction: RtpTransceiverDirection,
                                 val sender: NativeSender, val receiver: NativeReceiver) {
    /** The negotiated direction, once an answer is set. */
    @Volatile var current: RtpTransceiverDirection? = null
    @Volatile var preferences: List<RtpCapabilities.CodecCapability>? = null

    val kindName: String get() = if (kind == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) "audio" else "video"
}
