/*
 * Stand-in for the Agora engine (io.agora.rtc2.internal.RtcEngineImpl of io.agora.rtc:full-sdk), whose
 * natives are Android builds: RtcEngine.create makes it and RtcEngine.destroy ends it, as in the SDK.
 * It keeps the settings the app makes, joins the channel it is asked to with the token it is given
 * (a uid of 0 gets one from the engine), and reports, on an event thread of its own as the SDK does,
 * the connection, the join, the leave and the state of each RTMP push the app starts from the channel.
 * No media leaves this machine: the pushes and the screen capture are states only.
 */
package com.dorsalix.stubs.agora

import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.ScreenCaptureParameters
import io.agora.rtc2.internal.RtcEngineImpl
import io.agora.rtc2.live.LiveTranscoding
import io.agora.rtc2.video.AgoraVideoFrame
import io.agora.rtc2.video.VideoEncoderConfiguration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(RtcEngineImpl::class, isInAndroidSdk = false)
class ShadowRtcEngineImpl {
    private var handler: IRtcEngineEventHandler? = null
    private var events: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "agora-events").apply { isDaemon = true } }
    private var joinedAt = 0L

    /** The settings the app made, by the name of the call that made them. */
    val settings: MutableMap<String, Any?> = ConcurrentHashMap()
    var appId: String? = null
        private set
    /** The channel joined, with its token and uid; null when not in a channel. */
    @Volatile var channel: String? = null
        private set
    @Volatile var token: String? = null
        private set
    @Volatile var uid = 0
        private set
    /** The RTMP pushes running from the channel. */
    val rtmpUrls: MutableList<String> = CopyOnWriteArrayList()
    @Volatile var framesPushed = 0L
        private set

    @Implementation
    fun __constructor__(config: RtcEngineConfig) = reinitialize(config)

    @Implementation
    fun reinitialize(config: RtcEngineConfig) {
        handler = config.mEventHandler as? IRtcEngineEventHandler
        appId = config.mAppId
        if (events.isShutdown) events = Executors.newSingleThreadExecutor { Thread(it, "agora-events").apply { isDaemon = true } }
        engine = this
    }

    @Implementation
    fun doDestroy() {
        leaveChannel()
        events.shutdown()
        if (engine === this) engine = null
    }

    private fun report(event: IRtcEngineEventHandler.() -> Unit) {
        val h = handler ?: return
        if (!events.isShutdown) events.execute { h.event() }
    }

    private fun set(name: String, value: Any?): Int {
        if (value == null) settings.remove(name) else settings[name] = value
        return 0
    }

    /** Channel names are up to 64 bytes of letters, digits, space and Agora's punctuation. */
    @Implementation
    @Synchronized
    fun joinChannel(token: String?, channelId: String?, uid: Int, options: ChannelMediaOptions?): Int {
        if (channelId.isNullOrEmpty() || channelId.toByteArray().size > 64 || !channelId.all { it.isLetterOrDigit() || it in CHANNEL_PUNCTUATION }) {
            return -Constants.ERR_INVALID_ARGUMENT
        }
        if (channel != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED
        val assigned = if (uid != 0) uid else (1..Int.MAX_VALUE).random()
        channel = channelId
        this.token = token
        this.uid = assigned
        joinedAt = System.currentTimeMillis()
        set("joinOptions", options)
        report { onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING) }
        if (token.isNullOrEmpty()) {
            report { onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, Constants.CONNECTION_CHANGED_INVALID_TOKEN) }
            return 0
        }
        report { onJoinChannelSuccess(channelId, assigned, 0) }
        report { onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS) }
        return 0
    }

    @Implementation
    @Synchronized
    fun leaveChannel(): Int {
        if (channel == null) return 0
        rtmpUrls.forEach { url -> report { onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_IDLE, 0) } }
        rtmpUrls.clear()
        val stats = IRtcEngineEventHandler.RtcStats().apply { totalDuration = ((System.currentTimeMillis() - joinedAt) / 1000).toInt() }
        channel = null
        token = null
        report { onLeaveChannel(stats) }
        report { onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL) }
        return 0
    }

    /** An RTMP push from the joined channel: the URL must be an rtmp(s) one of up to 1024 characters. */
    @Implementation
    @Synchronized
    fun startRtmpStreamWithTranscoding(url: String?, transcoding: LiveTranscoding?): Int {
        if (url == null || url.length > 1024 || !(url.startsWith("rtmp://") || url.startsWith("rtmps://")) || transcoding == null) {
            return -Constants.ERR_INVALID_ARGUMENT
        }
        if (channel == null) return -Constants.ERR_NOT_IN_CHANNEL
        rtmpUrls += url
        report { onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_CONNECTING, 0) }
        report { onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_RUNNING, 0) }
        return 0
    }

    @Implementation
    fun startScreenCapture(parameters: ScreenCaptureParameters): Int {
        set("screenCapture", parameters)
        report { onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_SCREEN_PRIMARY, Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING, 0) }
        return 0
    }

    @Implementation
    fun stopScreenCapture(): Int {
        settings.remove("screenCapture")
        report { onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_SCREEN_PRIMARY, Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED, 0) }
        return 0
    }

    @Implementation
    fun updateScreenCaptureParameters(parameters: ScreenCaptureParameters): Int = set("screenCapture", parameters)

    /** Frames count while the channel is joined with the external video source on. */
    @Implementation
    fun pushExternalVideoFrame(frame: AgoraVideoFrame?): Boolean {
        if (frame == null || channel == null || settings["externalVideoSource"] != true) return false
        framesPushed++
        return true
    }

    @Implementation
    fun setExternalVideoSource(enable: Boolean, useTexture: Boolean, type: Constants.ExternalVideoSourceType): Int = set("externalVideoSource", enable)

    @Implementation
    fun setDefaultAudioRoutetoSpeakerphone(speakerphone: Boolean): Int = set("speakerphone", speakerphone)

    @Implementation
    fun muteLocalAudioStream(muted: Boolean): Int = set("localAudioMuted", muted)

    @Implementation
    fun muteAllRemoteAudioStreams(muted: Boolean): Int = set("remoteAudioMuted", muted)

    @Implementation
    fun setCloudProxy(type: Int): Int = set("cloudProxy", type)

    @Implementation
    fun setVideoEncoderConfiguration(config: VideoEncoderConfiguration?): Int = set("videoEncoder", config)

    @Implementation
    fun setChannelProfile(profile: Int): Int = set("channelProfile", profile)

    @Implementation
    fun setClientRole(role: Int): Int = set("clientRole", role)

    @Implementation
    fun enableVideo(): Int = set("video", true)

    @Implementation
    fun enableAudio(): Int = set("audio", true)

    @Implementation
    fun setAudioProfile(profile: Int, scenario: Int): Int = set("audioProfile", profile to scenario)

    @Implementation
    fun enableLocalAudio(enabled: Boolean): Int = set("localAudio", enabled)

    @Implementation
    fun setDualStreamMode(mode: Constants.SimulcastStreamMode): Int = set("dualStreamMode", mode)

    @Implementation
    fun enableAudioVolumeIndication(interval: Int, smooth: Int, reportVad: Boolean): Int = set("volumeIndication", interval)

    companion object {
        private const val CHANNEL_PUNCTUATION = " !#$%&()+-:;<=.>?@[]^_{|}~,"

        /** The engine RtcEngine.create made, until RtcEngine.destroy. */
        @Volatile
        @JvmStatic
        var engine: ShadowRtcEngineImpl? = null
            private set

        /** The SDK's native libraries: the stand-in is them. */
        @JvmStatic
        @Implementation
        fun initializeNativeLibs(path: String?): Boolean = true
    }
}
