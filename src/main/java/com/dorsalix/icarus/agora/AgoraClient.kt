/*
 * Publishes either externally pushed video frames or the device screen capture into an Agora
 * live-broadcasting channel as a broadcaster, and once the join succeeds relays the channel with
 * transcoding to an RTMP URL built from streamUrl, the channel name and a stored user token.
 * startStreaming drives the sequence: the optional screen share and joinChannel both go through
 * ensureRtcEngineReadyLock, which lazily creates the RtcEngine with a handler built by
 * initCallback and reapplies the broadcast, audio and video settings. Frames arrive through
 * pushFrame, pushVideoFrame or handleYuvData, which fill one reused AgoraVideoFrame and hand it to
 * the engine. Engine callbacks feed statistics and per-participant audio status into state flows,
 * and a denied screen capture emits onScreenShareDenied and leaves the channel. stopStreaming
 * calls leaveChannel, which drops the engine reference so the next start builds a fresh engine and
 * handler.
 */
package com.dorsalix.icarus.agora

import android.app.Application
import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.text.TextUtils
import android.util.DisplayMetrics

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AudioProfile
import com.dorsalix.icarus.core_models.local.AudioStatus
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.toFPS

import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.ClientRoleOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.ScreenCaptureParameters
import io.agora.rtc2.UserInfo
import io.agora.rtc2.live.LiveTranscoding
import io.agora.rtc2.video.AgoraVideoFrame

import java.io.File
import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The engine, rtcEventHandler and the streaming and capture flags are per-session state reset by
 * leaveChannel, while the audio flags, proxyEnable and videoConfig persist across sessions and are
 * reapplied to each new engine.
 */
class AgoraClient(
    private val context: Application,
    private val agoraAppId: String,
    private val streamUrl: String,
    private val dataStoreRepository: DataStoreRepository,
) : BaseManager(), StreamClient {
    /**
     * Created lazily by ensureRtcEngineReadyLock and set to null by leaveChannel and destroy;
     * every engine call goes through ?. so calls made while it is null do nothing.
     */
    private var engine: RtcEngine? = null
    /**
     * One frame object reused for every push: each push overwrites its format, timestamp, stride,
     * height and buffer before handing it to the engine.
     */
    private var agoraVideoFrame: AgoraVideoFrame? = null
    /**
     * Built by initCallback during engine creation and read into the engine config right after;
     * leaveChannel clears this field.
     */
    private var rtcEventHandler: IRtcEngineEventHandler? = null

    /**
     * Desired mute states; the setters push them to the engine when one exists, and joinChannel
     * reapplies both after joining so values set before the engine existed still take effect.
     */
    override var isLocalAudioEnable: Boolean = false

    override var isRemoteAudioEnable: Boolean = false

    /**
     * Setting this applies the proxy immediately, but only when not streaming and an engine exists;
     * a stream applies it before joining its channel.
     */
    override var proxyEnable: Boolean = false
        set(value) {
            field = value
            applyProxy()
        }

    override var videoConfig: AutoflyVideoConfig = AutoflyVideoConfig()
        set(value) {
            // Stored first so applyVideoConfig reads the new value; on a live engine the new
            // encoder settings apply at once.
            field = value
            applyVideoConfig()
        }

    /**
     * Set true by startScreenShare and joinChannel before any engine work and cleared only in
     * leaveChannel; applyProxy and setLocalAudioState read it.
     */
    private var _isStreaming: Boolean = false

    override val isStreaming: Boolean get() = _isStreaming

    /**
     * True while this client has a screen capture running, so leaveChannel knows to stop it and
     * setLocalAudioState knows to update capture audio.
     */
    private var isScreenCapturing: Boolean = false
    /**
     * Single instance kept across calls so setLocalAudioState can change captureAudio and resend
     * the same parameters.
     */
    private val screenCaptureParameters = ScreenCaptureParameters()

    /**
     * The one extra buffer slot lets tryEmit from an engine callback succeed without suspending
     * when a collector is slow; with no collector and no replay, the event is dropped.
     */
    private val _onScreenShareDenied = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val onScreenShareDenied: SharedFlow<Unit> = _onScreenShareDenied.asSharedFlow()

    /**
     * The initializer stores straight into the backing field without running the setter, so the
     * flow declared below is not touched during construction; later assignments mirror each value
     * into the flow.
     */
    private var _streamStats: StreamStats = StreamStats()
        set(value) {
            field = value
            _streamStatsFlow.update { value }
        }
    override val streamStats: StreamStats get() = _streamStats
    /**
     * Seeded through streamStats, which reads the field already initialized above.
     */
    private val _streamStatsFlow = MutableStateFlow(streamStats)
    override val streamStatsFlow: Flow<StreamStats> get() = _streamStatsFlow.asStateFlow()

    private var _audioProfiles: List<AudioProfile> = emptyList()
        set(value) {
            field = value
            _audioProfilesFlow.update { value }
        }
    override val audioProfiles: List<AudioProfile> get() = _audioProfiles
    private val _audioProfilesFlow = MutableStateFlow(_audioProfiles)
    override val audioProfilesFlow: Flow<List<AudioProfile>> get() = _audioProfilesFlow.asStateFlow()

    /**
     * Options built by the latest joinChannel; each join replaces them wholesale.
     */
    private var options: ChannelMediaOptions = ChannelMediaOptions()

    /**
     * Fails construction with a RuntimeException when the app ID is empty, rather than on the
     * first stream start.
     */
    init {
        checkAppId()
    }

    /**
     * Stores the flag and mutes or unmutes every remote stream on the current engine; with no
     * engine only the flag changes and joinChannel applies it later.
     */
    override fun enableRemoveAudio(enabled: Boolean) {
        isRemoteAudioEnable = enabled
        setRemoteAudioState(isRemoteAudioEnable)
    }

    /**
     * Same pattern for the local stream, plus updating screen-capture audio when a capture is
     * live.
     */
    override fun enableLocalAudio(enabled: Boolean) {
        isLocalAudioEnable = enabled
        setLocalAudioState(isLocalAudioEnable)
    }

    /**
     * Forwards the frame with its format name, which the public pushVideoFrame maps to a numeric
     * frame format.
     */
    override fun pushFrame(yuvData: YuvData) {
        pushVideoFrame(
            byteArray = yuvData.frame,
            width = yuvData.width,
            height = yuvData.height,
            djiV5FrameFormat = yuvData.mediaFormatDjiName,
        )
    }

    @Suppress("LongMethod")
    override suspend fun startStreaming(
        streamType: StreamType,
        channel: String?,
        uid: Int?,
        token: String?,
        usingScreenShare: Boolean,
        whipUrl: String?,
        screenShareServiceData: Intent?
    ): Boolean {
        // Channel, uid and token must all be present; if any is null no engine is created, the
        // streaming flag is left as it was and the call returns false.
        if (channel != null && uid != null && token != null) {
            // Screen capture starts before the join so the join can publish the screen track;
            // startScreenShare also creates the engine, so joinChannel's own readiness call then
            // only reapplies settings.
            if (usingScreenShare) {
                startScreenShare()
            } else {
                // With pushed frames, leaveChannel will not stop a screen capture and
                // setLocalAudioState will not touch capture parameters for this session.
                isScreenCapturing = false
            }
            return joinChannel(
                channel = channel,
                uid = uid,
                token = token,
                usingScreenShare
            )
        }
        return false
    }

    override suspend fun stopStreaming() {
        // Leaves synchronously; nothing in this call suspends.
        leaveChannel()
    }

    override suspend fun enableIncomingPushToTalk(
        enabled: Boolean,
        url: String?,
    ) {
    }

    /**
     * Destroys the RTC engine and drops the reference to it.
     */
    fun destroy(): Result<Unit> = runCatching {
        // Any exception from destroying the engine becomes a failed Result instead of propagating,
        // and in that case the reference is not cleared.
        RtcEngine.destroy()
        engine = null
    }

    /**
     * Start screen share feature
     */
    private fun startScreenShare() {
        // Marked streaming before the engine exists so applyProxy, reached through the proxyEnable
        // setter, will not change the proxy that joinChannel sets.
        _isStreaming = true
        isScreenCapturing = true
        ensureRtcEngineReadyLock()

        // Capture size comes from the scaled copy of the display metrics, not from the raw screen
        // size.
        val screenShareMetrics = getScreenShareMetrics()

        screenCaptureParameters.apply {
            captureVideo = true
            captureAudio = true
            videoCaptureParameters.apply {
                width = screenShareMetrics.widthPixels
                height = screenShareMetrics.heightPixels
                // Falls back to 30 fps when the configured frame rate has no fps value.
                framerate = videoConfig.frameRate.toFPS() ?: 30
            }
            // This later assignment decides the capture audio: it follows the local audio flag,
            // overriding the true set above.
            captureAudio = isLocalAudioEnable
        }
        // Does nothing when engine creation failed.
        engine?.startScreenCapture(screenCaptureParameters)
    }

    /**
     * Joins the given channel as a broadcaster and publishes either the external video source
     * or the screen capture.
     *
     * @return true when the engine accepted the join request.
     */
    private fun joinChannel(
        channel: String,
        uid: Int,
        token: String,
        usingScreenShare: Boolean
    ): Boolean {
        _isStreaming = true

        ensureRtcEngineReadyLock()
        engine?.run {
            // The external frame source is enabled only when not sharing the screen, matching
            // publishCustomVideoTrack below.
            setExternalVideoSource(!usingScreenShare, false, Constants.ExternalVideoSourceType.VIDEO_FRAME)
            setDefaultAudioRoutetoSpeakerphone(true)
            // The proxy is set before the join: applyProxy leaves it alone while streaming.
            setCloudProxy(if (proxyEnable) 2 else 0)
        }
        applyVideoConfig()

        // Sets the channel options
        options = ChannelMediaOptions().apply {
            // Broadcaster in a live-broadcast channel, auto-subscribing to remote audio and video
            // and publishing the microphone plus exactly one video source; the camera track and
            // screen-capture audio are never published.
            this.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER

            this.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING

            this.autoSubscribeVideo = true
            this.autoSubscribeAudio = true

            this.publishCameraTrack = false
            this.publishCustomVideoTrack = !usingScreenShare
            this.publishMicrophoneTrack = true

            this.enableAudioRecordingOrPlayout = true
            // publish screen track if `usingScreenShare` is true
            this.publishScreenCaptureVideo = usingScreenShare
            this.publishScreenCaptureAudio = false
        }

        // A null result (no engine) and any non-zero code both make the method return false; zero
        // only means the request was accepted, and the actual join is reported later through
        // onJoinChannelSuccess.
        val joinResult = engine?.joinChannel(token, channel, uid, options)
        // Mute states are applied after the join so flags set while there was no engine take
        // effect for this session.
        engine?.muteLocalAudioStream(!isLocalAudioEnable)
        engine?.muteAllRemoteAudioStreams(!isRemoteAudioEnable)
        Timber.tag(TAG).d("joinChannel $channel $uid with result: $joinResult")
        return joinResult == 0
    }

    private fun checkAppId() {
        // TextUtils.isEmpty is true only for null or zero-length text, so an ID made of spaces
        // passes this check.
        if (TextUtils.isEmpty(agoraAppId)) {
            throw RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/")
        }
    }

    private fun ensureRtcEngineReadyLock() {
        // An engine is created once per session; later calls reuse it and only rerun the
        // configuration below.
        if (engine == null) {
            checkAppId()
            // Any exception from building the config or creating the engine is swallowed, leaving
            // engine null; every later engine?. call then does nothing and joinChannel returns
            // false.
            runCatching {
                val config = RtcEngineConfig().apply {
                    // The app's context: inside apply, a bare "context" is the config's own (still null).
                    mContext = this@AgoraClient.context
                    mAppId = agoraAppId
                    // Builds rtcEventHandler first; the next line reads it, so swapping the two
                    // lines would hand the engine a null or stale handler.
                    initCallback()
                    mEventHandler = rtcEventHandler
                    mLogConfig = RtcEngineConfig.LogConfig().apply {
                        // Engine logs go under the app's external cache directory at LOGS_PATH.
                        filePath = this@AgoraClient.context.externalCacheDir?.toString() + File.separator + LOGS_PATH
                    }
                    mAreaCode = -34
                }
                engine = RtcEngine.create(config)
            }
        }
        // Runs on every call, so an existing engine also gets the current video config and the
        // broadcast, audio and dual-stream settings again.
        applyVideoConfig()
        engine?.run {
            setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            enableVideo()
            enableAudio()
            setAudioProfile(
                Constants.AUDIO_PROFILE_DEFAULT,
                Constants.AUDIO_SCENARIO_DEFAULT
            )
            // Inside run the engine is the innermost receiver, so this is the engine's own
            // enableLocalAudio, not this client's override; isLocalAudioEnable is untouched and
            // muting is handled separately through muteLocalAudioStream.
            enableLocalAudio(true)
            setDualStreamMode(Constants.SimulcastStreamMode.DISABLE_SIMULCAST_STREAM)
            // Turns on volume reports every 200 ms, which drive onAudioVolumeIndication and hence
            // the audio profile flow.
            enableAudioVolumeIndication(200, 3, true)
        }
    }

    /**
     * Get the phone screen share metrics
     */
    private fun getScreenShareMetrics(): DisplayMetrics {
        // scale the screen down by the larger overflow beyond 1080 x 1920
        // A copy, so that the application's own display metrics keep the real screen size.
        val displayMetrics = DisplayMetrics().apply { setTo(context.resources.displayMetrics) }
        // Compares absolute pixel overshoots and scales both sides by one factor so the side that
        // overshoots more lands on its target and the aspect ratio is kept. Example: 1440 x 3200
        // overshoots by 360 and 1280, so the else branch uses 1280 / 3200 = 0.4 and gives 864 x
        // 1920. A 720 x 1280 screen undershoots both; the first branch gives -360 / 720 = -0.5,
        // scaling it up to 1080 x 1920.
        if (displayMetrics.heightPixels - 1920f < displayMetrics.widthPixels - 1080f) {
            val difference =
                (displayMetrics.widthPixels.toFloat() - 1080f) / displayMetrics.widthPixels
            // The factor is computed before either side changes, so the order of the two
            // assignments does not matter; toInt truncates any fraction.
            displayMetrics.heightPixels =
                (displayMetrics.heightPixels.toFloat() - displayMetrics.heightPixels.toFloat() * difference).toInt()
            displayMetrics.widthPixels =
                (displayMetrics.widthPixels.toFloat() - displayMetrics.widthPixels.toFloat() * difference).toInt()
        } else {
            val difference =
                (displayMetrics.heightPixels.toFloat() - 1920f) / displayMetrics.heightPixels
            displayMetrics.heightPixels =
                (displayMetrics.heightPixels.toFloat() - displayMetrics.heightPixels.toFloat() * difference).toInt()
            displayMetrics.widthPixels =
                (displayMetrics.widthPixels.toFloat() - displayMetrics.widthPixels.toFloat() * difference).toInt()
        }
        return displayMetrics
    }

    /**
     * Leaves the channel, stops the screen capture and resets the stream stats and audio profiles.
     */
    private fun leaveChannel() {
        // Cleared first so applyProxy and setLocalAudioState treat the client as idle from here
        // on.
        _isStreaming = false

        // onLeaveChannel performs the same stats and profile reset that this method does below.
        engine?.leaveChannel()

        if (isScreenCapturing) {
            isScreenCapturing = false
            // The screen capture is stopped only if this client started one.
            engine?.stopScreenCapture()
        }

        rtcEventHandler = null
        _streamStats = StreamStats()
        // Both participants are shown as disabled after leaving; this goes to the flow only.
        _audioProfilesFlow.tryEmit(
            listOf(
                AudioProfile(true, AudioStatus.DISABLED),
                AudioProfile(false, AudioStatus.DISABLED),
            )
        )
        // Only the reference is dropped; the next start builds a new engine config and handler
        // through ensureRtcEngineReadyLock.
        engine = null
    }

    /**
     * Mute/Open the local audio stream
     */
    private fun setLocalAudioState(isEnable: Boolean) {
        engine?.muteLocalAudioStream(!isEnable)
        // Capture audio is updated only while a screen share is live; otherwise startScreenShare
        // reads the flag when the next capture starts.
        if (isScreenCapturing && isStreaming) {
            screenCaptureParameters.captureAudio = isEnable
            engine?.updateScreenCaptureParameters(screenCaptureParameters)
        }
        // Disabling publishes a one-element list with just the local participant as disabled;
        // enabling emits nothing and waits for the next volume report.
        if (!isEnable) {
            _audioProfilesFlow.tryEmit(
                listOf(
                    AudioProfile(isLocalParticipant = true, audioStatus = AudioStatus.DISABLED),
                )
            )
        }
    }

    /**
     * Remote counterpart of setLocalAudioState: mutes or unmutes all remote streams and, when
     * disabling, publishes only the remote participant as disabled.
     */
    private fun setRemoteAudioState(isEnable: Boolean) {
        engine?.muteAllRemoteAudioStreams(!isEnable)
        if (!isEnable) {
            _audioProfilesFlow.tryEmit(
                listOf(
                    AudioProfile(isLocalParticipant = false, audioStatus = AudioStatus.DISABLED),
                )
            )
        }
    }

    /**
     * Skipped while streaming because joinChannel already set the proxy before joining; with no
     * engine nothing happens and the next join applies proxyEnable.
     */
    private fun applyProxy() {
        if (!isStreaming) {
            engine?.setCloudProxy(if (proxyEnable) 2 else 0)
        }
    }

    /**
     * Builds the transcoding configuration of the published RTMP stream
     */
    fun getRTMPTranscoding(uid: Int): LiveTranscoding {
        // A fixed 1280 x 720 layout at 30 fps with a 30-frame GOP, which is one keyframe interval
        // per second at that rate; videoConfig is not consulted.
        val lt = LiveTranscoding()
        lt.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100
        lt.audioChannels = 1
        lt.audioBitrate = 48
        lt.videoGop = 30
        lt.width = 1280
        lt.height = 720
        lt.videoFramerate = 30
        lt.videoBitrate = 2000
        lt.videoCodecProfile = LiveTranscoding.VideoCodecProfileType.HIGH

        // The single user is the given uid drawn at the origin at full canvas size, so the output
        // shows only that user's video.
        val transcodingUser = LiveTranscoding.TranscodingUser()
        transcodingUser.also { transU ->
            transU.uid = uid
            transU.audioChannel = 1
            transU.x = 0
            transU.y = 0
            transU.width = lt.width
            transU.height = lt.height
        }
        lt.addUser(transcodingUser)

        return lt
    }

    fun pushVideoFrame(
        djiV5FrameFormat: String? = null,
        byteArray: ByteArray,
        width: Int,
        height: Int,
    ) {
        // Null or unrecognized format names fall back to format 1; the mapped number goes straight
        // into AgoraVideoFrame.format.
        pushVideoFrame(
            format =
            when (djiV5FrameFormat) {
                "RGBA_8888" -> 4
                "NV21" -> 3
                "YUV444_888" -> 16
                else -> 1
            },
            byteArray = byteArray,
            width = width,
            height = height
        )
    }

    private fun pushVideoFrame(
        format: Int,
        byteArray: ByteArray,
        width: Int,
        height: Int,
    ) {
        // Created on first push and reused afterwards, so each call overwrites the one shared
        // object.
        if (agoraVideoFrame == null) {
            agoraVideoFrame = AgoraVideoFrame()
        }
        agoraVideoFrame?.format = format
        // The timestamp is the wall-clock time of the push, not of capture.
        agoraVideoFrame?.timeStamp = System.currentTimeMillis()
        // Stride equals width, so the buffer must hold rows with no padding.
        agoraVideoFrame?.stride = width
        agoraVideoFrame?.height = height
        agoraVideoFrame?.buf = byteArray

        pushVideoFrame(agoraVideoFrame)
    }

    fun handleYuvData(
        mediaFormat: MediaFormat,
        byteBuffer: ByteBuffer?,
        size: Int,
        width: Int,
        height: Int,
    ) {
        if (agoraVideoFrame == null) {
            agoraVideoFrame = AgoraVideoFrame()
        }

        // Semi-planar 420 and 422 both give 3, planar and flexible 420 give 1, planar and flexible
        // 422 give 16, and RGB or any other color format gives 4.
        when (mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)) {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            -> {
                agoraVideoFrame?.format = 3
            }
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar,
            -> {
                agoraVideoFrame?.format = 3
            }
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
            -> {
                agoraVideoFrame?.format = 1
            }
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible,
            -> {
                agoraVideoFrame?.format = 16
            }
            MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBFlexible,
            -> {
                agoraVideoFrame?.format = 4
            }
            else -> {
                agoraVideoFrame?.format = 4
            }
        }
        // Copies size bytes from the buffer's current position and advances it; fewer remaining
        // bytes raise BufferUnderflowException, and a null buffer pushes size zero bytes.
        val bytes = ByteArray(size)
        byteBuffer?.get(bytes)

        agoraVideoFrame?.timeStamp = System.currentTimeMillis()
        agoraVideoFrame?.stride = width
        agoraVideoFrame?.height = height
        agoraVideoFrame?.buf = bytes

        pushVideoFrame(agoraVideoFrame)
    }

    /**
     * Pushes an external video frame to the engine.
     *
     * @return the engine's result, or null when there is no engine.
     */
    private fun pushVideoFrame(vf: AgoraVideoFrame?): Boolean? = engine?.pushExternalVideoFrame(vf)

    /**
     * Apply the video configuration
     */
    private fun applyVideoConfig() {
        // No-op without an engine; the videoConfig setter and ensureRtcEngineReadyLock both call
        // this, so the config applies when set and again whenever the engine is prepared.
        engine?.setVideoEncoderConfiguration(videoConfig.toAgoraVideoConfig())
    }

    private fun initCallback() {
        // Apart from the volume, stats, leave, join and local video state callbacks, the overrides
        // here only log.
        rtcEventHandler = object : IRtcEngineEventHandler() {
            override fun onClientRoleChanged(
                oldRole: Int,
                newRole: Int,
                newRoleOptions: ClientRoleOptions?,
            ) {
                super.onClientRoleChanged(oldRole, newRole, newRoleOptions)
                Timber.tag(TAG).d("onClientRoleChanged: $oldRole; $newRole; $newRoleOptions")
            }

            override fun onUserStateChanged(uid: Int, state: Int) {
                super.onUserStateChanged(uid, state)
                Timber.tag(TAG).d("onUserStateChanged uid $uid; state = $state")
            }

            override fun onActiveSpeaker(uid: Int) {
                super.onActiveSpeaker(uid)
                Timber.tag(TAG).d("onActiveSpeaker $uid")
            }

            override fun onClientRoleChangeFailed(reason: Int, currentRole: Int) {
                super.onClientRoleChangeFailed(reason, currentRole)
                Timber.tag(TAG).d("onClientRoleChangeFailed $reason; $currentRole")
            }

            override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
                super.onLocalUserRegistered(uid, userAccount)
                Timber.tag(TAG).d("onLocalUserRegistered $uid; $userAccount")
            }

            override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
                super.onUserInfoUpdated(uid, userInfo)
                Timber.tag(TAG).d("onUserInfoUpdated $uid; $userInfo")
            }

            override fun onConnectionStateChanged(state: Int, reason: Int) {
                super.onConnectionStateChanged(state, reason)
                Timber.tag(TAG).d("onConnectionStateChanged $state; $reason")
            }

            override fun onConnectionInterrupted() {
                super.onConnectionInterrupted()
                Timber.tag(TAG).d("onConnectionInterrupted")
            }

            override fun onConnectionLost() {
                super.onConnectionLost()
                Timber.tag(TAG).d("onConnectionLost")
            }

            override fun onConnectionBanned() {
                super.onConnectionBanned()
                Timber.tag(TAG).d("onConnectionBanned")
            }

            override fun onFirstLocalAudioFramePublished(elapsed: Int) {
                super.onFirstLocalAudioFramePublished(elapsed)
                Timber.tag(TAG).d("onFirstLocalAudioFramePublished $elapsed")
            }

            override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {
                super.onFirstRemoteAudioFrame(uid, elapsed)
                Timber.tag(TAG).d("onFirstRemoteAudioFrame $uid; $elapsed")
            }

            override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
                super.onFirstRemoteAudioDecoded(uid, elapsed)
                Timber.tag(TAG).d("onFirstRemoteAudioDecoded $uid; $elapsed")
            }

            override fun onFirstLocalVideoFrame(
                source: Constants.VideoSourceType?,
                width: Int,
                height: Int,
                elapsed: Int,
            ) {
                super.onFirstLocalVideoFrame(source, width, height, elapsed)
                Timber.tag(TAG).d("onFirstLocalVideoFrame $source; $width; $height; $elapsed")
            }

            override fun onFirstLocalVideoFramePublished(source: Constants.VideoSourceType?, elapsed: Int) {
                super.onFirstLocalVideoFramePublished(source, elapsed)
                Timber.tag(TAG).d("onFirstLocalVideoFramePublished ${source?.name}; $elapsed")
            }

            override fun onUserMuteVideo(uid: Int, muted: Boolean) {
                super.onUserMuteVideo(uid, muted)
                Timber.tag(TAG).d("onUserMuteVideo $uid; $muted")
            }

            override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
                super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
                Timber.tag(TAG).d("onRemoteAudioStateChanged $uid; $state; $reason; $elapsed")
            }

            override fun onAudioPublishStateChanged(
                channel: String?,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int,
            ) {
                super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState)
                Timber.tag(TAG).d("onAudioPublishStateChanged $channel; $oldState; $newState; $elapseSinceLastState")
            }

            override fun onVideoPublishStateChanged(
                source: Constants.VideoSourceType?,
                channel: String?,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int,
            ) {
                super.onVideoPublishStateChanged(source, channel, oldState, newState, elapseSinceLastState)
                Timber.tag(TAG).d("onVideoPublishStateChanged ${source?.name}; $channel; $oldState; $newState; $elapseSinceLastState")
            }

            override fun onAudioSubscribeStateChanged(
                channel: String?,
                uid: Int,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int,
            ) {
                super.onAudioSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState)
                Timber.tag(TAG).d("onAudioSubscribeStateChanged $channel; $uid; $oldState; $newState; $elapseSinceLastState")
            }

            override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
                super.onChannelMediaRelayStateChanged(state, code)
                Timber.tag(TAG).d("onChannelMediaRelayStateChanged $state; $code")
            }

            override fun onRemoteSubscribeFallbackToAudioOnly(uid: Int, isFallbackOrRecover: Boolean) {
                super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover)
                Timber.tag(TAG).d("onRemoteSubscribeFallbackToAudioOnly $uid; $isFallbackOrRecover")
            }

            override fun onAudioRouteChanged(routing: Int) {
                super.onAudioRouteChanged(routing)
                Timber.tag(TAG).d("onAudioRouteChanged: $routing")
            }

            override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
                super.onAudioQuality(uid, quality, delay, lost)
                Timber.tag(TAG).d("onAudioQuality $uid; $quality; ${delay.toInt()}; ${lost.toInt()}")
            }

            override fun onLocalAudioStats(stats: LocalAudioStats?) {
                super.onLocalAudioStats(stats)
                Timber.tag(TAG).d("onLocalAudioStats ${stats?.sentBitrate}; ${stats?.numChannels}")
            }

            override fun onUserMuteAudio(uid: Int, muted: Boolean) {
                super.onUserMuteAudio(uid, muted)
                Timber.tag(TAG).d("onUserMuteAudio: $uid muted = $muted")
            }

            override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int) {
                super.onAudioVolumeIndication(speakers, totalVolume)
                // Null or empty speaker lists emit nothing, so the flow keeps its last profiles.
                speakers?.let { speakersNotNull ->
                    if (speakersNotNull.isNotEmpty()) {
                        // Each speaker becomes one profile. Local: DISABLED when local audio is
                        // off, else ACTIVE or ENABLE_IDLE from isLocalActive. Remote: DISABLED
                        // when remote audio is off, else ACTIVE only above volume 40. Example: a
                        // remote speaker at volume 55 with remote audio on is ACTIVE, at exactly
                        // 40 it is ENABLE_IDLE.
                        _audioProfilesFlow.tryEmit(
                            speakersNotNull.map { speaker ->
                                AudioProfile(
                                    isLocalParticipant = speaker.isLocal(),
                                    audioStatus = if (speaker.isLocal()) {
                                        when {
                                            // Local audio disabled = DISABLED
                                            (speaker.isLocal() && !isLocalAudioEnable) -> AudioStatus.DISABLED

                                            // Local speaker is active = ACTIVE
                                            speaker.isLocalActive() -> AudioStatus.ACTIVE

                                            else -> AudioStatus.ENABLE_IDLE
                                        }
                                    } else {
                                        when {
                                            // Remote audio disabled = DISABLED
                                            (!speaker.isLocal() && !isRemoteAudioEnable) -> AudioStatus.DISABLED

                                            // Remote volume exceeds threshold = ACTIVE
                                            speaker.volume > 40 -> AudioStatus.ACTIVE

                                            else -> AudioStatus.ENABLE_IDLE
                                        }
                                    }
                                )
                            }.toList()
                        )
                    }
                }
            }

            override fun onUserJoined(uid: Int, elapsed: Int) {
                Timber.tag(TAG).d("onUserJoined: uid = $uid")
            }

            override fun onUserOffline(uid: Int, reason: Int) {
                Timber.tag(TAG).d("onUserOffline udi = $uid; reason = $reason")
            }

            override fun onRtcStats(stats: RtcStats) {
                // Every stats report replaces the whole snapshot; the setter forwards it to
                // streamStatsFlow.
                _streamStats = StreamStats(
                    txVideoKBitRate = stats.txVideoKBitRate,
                    rxVideoKBitRate = stats.rxVideoKBitRate,
                    txAudioKBitRate = stats.txAudioKBitRate,
                    rxAudioKBitRate = stats.rxAudioKBitRate,
                    txKBitRate = stats.txKBitRate,
                    rxKBitRate = stats.rxKBitRate,
                )
            }

            override fun onLocalAudioStateChanged(state: Int, error: Int) {
                super.onLocalAudioStateChanged(state, error)
                Timber.tag(TAG).d("onLocalAudioStateChanged: $state; $error")
            }

            override fun onLeaveChannel(stats: RtcStats) {
                Timber.tag(TAG).d("onLeaveChannel")
                // Same reset that leaveChannel performs.
                _streamStats = StreamStats()
                _audioProfilesFlow.tryEmit(
                    listOf(
                        AudioProfile(true, AudioStatus.DISABLED),
                        AudioProfile(false, AudioStatus.DISABLED),
                    )
                )
            }

            override fun onLastmileQuality(quality: Int) {
                Timber.tag(TAG).d("Agora onLastmileQuality $quality")
            }

            override fun onError(err: Int) {
                super.onError(err)
                Timber.tag(TAG).e("Agora error code: $err")
            }

            override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                Timber.tag(TAG).d("MyEngineEventHandler onJoinChannelSuccess $channel $uid elapsed")
                // The stored token is read inside a coroutine launched on ioCoroutineScope; any
                // exception there is only logged and the relay is not retried.
                ioCoroutineScope.launch(
                    CoroutineExceptionHandler { _, throwable ->
                        Timber.tag(TAG).e("Error starting transcoding RTMP stream: ${throwable.message}")
                    }
                ) {
                    val userToken = dataStoreRepository.getString("user_token")
                    // The channel name is appended directly after streamUrl, so streamUrl must
                    // already end with its path separator.
                    val url = "$streamUrl$channel?token=$userToken&player=webrtc&isAutofly=true"
                    engine?.startRtmpStreamWithTranscoding(
                        url,
                        getRTMPTranscoding(uid),
                    )
                }
                // Logged as soon as the coroutine is launched, before the relay request has
                // actually been made.
                Timber.tag(TAG).d("published addPublishStreamUrl")
            }

            override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                Timber.tag(TAG).d("Agora onRejoinChannelSuccess $channel $uid $elapsed")
            }

            override fun onRtmpStreamingStateChanged(url: String, state: Int, error: Int) {
                // the query of the url carries the user token, so it is left out of the log
                Timber.tag(TAG).d(
                    "onRtmpStreamingStateChanged ${url.substringBefore('?')}; $state; $error; ${
                        rtmpChangeStateConsoleMessage(
                            state,
                            error
                        )
                    }"
                )
            }

            override fun onTokenPrivilegeWillExpire(token: String?) {
                Timber.tag(TAG).w("Token callback event: onTokenPrivilegeWillExpire")
            }

            override fun onRequestToken() {
                Timber.tag(TAG).w("Token callback event: onRequestToken")
            }

            override fun onLocalVideoStateChanged(source: Constants.VideoSourceType?, state: Int, error: Int) {
                super.onLocalVideoStateChanged(source, state, error)
                // The user did not accept the screen recording permission request from the system UI.
                if (source == Constants.VideoSourceType.VIDEO_SOURCE_SCREEN_PRIMARY &&
                    state == 3
                ) {
                    // Observers are told first, then the whole session is torn down, which also
                    // stops the capture and clears isStreaming.
                    _onScreenShareDenied.tryEmit(Unit)
                    leaveChannel()
                }
            }
        }
    }

    companion object {
        /**
         * Log tag used by every Timber call in this class; LOGS_PATH below is resolved under the
         * external cache directory.
         */
        internal const val TAG = "AgoraClient"
        private const val LOGS_PATH = "AgoraLogs/agora.log"
    }
}
