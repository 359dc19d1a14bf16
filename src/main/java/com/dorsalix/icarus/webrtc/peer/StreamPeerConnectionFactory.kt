package com.dorsalix.icarus.webrtc.peer

import android.content.Context
import android.media.MediaRecorder
import kotlinx.coroutines.CoroutineScope
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpCapabilities
import org.webrtc.RtpTransceiver
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import timber.log.Timber

/**
 * Builds the WebRTC peer connections, sources and tracks of the WHIP/WHEP sessions.
 *
 * The native factory and the EGL context are created on first use, so constructing this class
 * (as Koin does at start) loads no native code.
 */
class StreamPeerConnectionFactory(private val context: Context) {

    /** Microphone source of the audio device module; read when the native factory is built. */
    private var audioSource: Int = MediaRecorder.AudioSource.VOICE_COMMUNICATION

    private val eglBase: EglBase by lazy { EglBase.create() }

    val eglBaseContext: EglBase.Context
        get() = eglBase.eglBaseContext

    /**
     * Unified-plan configuration without ICE servers: the WHIP/WHEP server's own candidates come
     * in its answer and the local ones are trickled to it.
     */
    val rtcConfig: PeerConnection.RTCConfiguration =
        PeerConnection.RTCConfiguration(emptyList()).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }

    private val factory: PeerConnectionFactory by lazy {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions()
        )
        val audioDeviceModule = JavaAudioDeviceModule.builder(context)
            .setAudioSource(audioSource)
            .setUseHardwareAcousticEchoCanceler(true)
            .setUseHardwareNoiseSuppressor(true)
            .setAudioRecordErrorCallback(object : JavaAudioDeviceModule.AudioRecordErrorCallback {
                override fun onWebRtcAudioRecordInitError(message: String?) {
                    Timber.tag(TAG).e("[audioRecord] init error: $message")
                }

                override fun onWebRtcAudioRecordStartError(
                    code: JavaAudioDeviceModule.AudioRecordStartErrorCode?,
                    message: String?,
                ) {
                    Timber.tag(TAG).e("[audioRecord] start error $code: $message")
                }

                override fun onWebRtcAudioRecordError(message: String?) {
                    Timber.tag(TAG).e("[audioRecord] error: $message")
                }
            })
            .createAudioDeviceModule()
        PeerConnectionFactory.builder()
            .setAudioDeviceModule(audioDeviceModule)
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBaseContext))
            .createPeerConnectionFactory()
            .also { audioDeviceModule.release() }
    }

    /** Video codecs the factory can send, for [StreamPeerConnection.preferH264]. */
    val videoSenderCodecs: List<RtpCapabilities.CodecCapability>
        get() = factory.getRtpSenderCapabilities(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO).codecs

    /**
     * Sets the microphone source (a MediaRecorder.AudioSource value). It takes effect when the
     * native factory is built, that is before the first source, track or connection.
     */
    fun setAudioSource(source: Int) {
        audioSource = source
    }

    fun makeVideoSource(isScreenCapture: Boolean): VideoSource =
        factory.createVideoSource(isScreenCapture)

    fun makeVideoTrack(source: VideoSource, trackId: String): VideoTrack =
        factory.createVideoTrack(trackId, source)

    fun makeAudioSource(constraints: MediaConstraints = MediaConstraints()): AudioSource =
        factory.createAudioSource(constraints)

    fun makeAudioTrack(source: AudioSource, trackId: String): AudioTrack =
        factory.createAudioTrack(trackId, source)

    internal fun makePeerConnection(
        coroutineScope: CoroutineScope,
        configuration: PeerConnection.RTCConfiguration,
        type: StreamPeerType,
        mediaConstraints: MediaConstraints,
        onIceCandidate: ((IceCandidate, StreamPeerType) -> Unit)? = null,
        onTrack: ((RtpTransceiver?) -> Unit)? = null,
        onAudioTrack: ((RtpTransceiver?) -> Unit)? = null,
    ): StreamPeerConnection {
        val peerConnection = StreamPeerConnection(
            coroutineScope = coroutineScope,
            type = type,
            mediaConstraints = mediaConstraints,
            onIceCandidate = onIceCandidate,
            onTrack = onTrack,
            onAudioTrack = onAudioTrack,
        )
        val connection = requireNotNull(factory.createPeerConnection(configuration, peerConnection)) {
            "Failed to create the ${type.name} peer connection"
        }
        peerConnection.initialize(connection)
        return peerConnection
    }

    private companion object {
        const val TAG = "StreamPeerConnFactory"
    }
}
