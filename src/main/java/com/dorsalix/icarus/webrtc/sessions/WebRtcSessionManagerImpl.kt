/*
 * Runs one WebRTC publish session over WHIP and, optionally, one receive session over WHEP. Video
 * comes either from screen capture driven by a MediaProjection intent or from YUV frames pushed
 * through pushFrame. Each publisher stats report updates the published stream stats and also feeds
 * an encoding probe. That probe starts every send at an idle profile and later locks a profile,
 * either from measured samples or at a forced deadline. applyProfile pushes whichever profile is
 * current into the capturer, the video source, the frame feeder and the sender's RtpParameters.
 * Capturers, sources, tracks, connections and jobs live in nullable fields: the start methods fill
 * them and stopStreaming disposes and clears all of them.
 */
package com.dorsalix.icarus.webrtc.sessions

import android.app.Application
import android.content.Intent
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DeviceUtils
import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AudioProfile
import com.dorsalix.icarus.core_models.local.AudioStatus
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.toFPS
import com.dorsalix.icarus.webrtc.AutoflyScreenCapturerAndroid
import com.dorsalix.icarus.webrtc.WebRtcConfig
import com.dorsalix.icarus.webrtc.WhepClient
import com.dorsalix.icarus.webrtc.WhipClient
import com.dorsalix.icarus.webrtc.audio.AudioHandler
import com.dorsalix.icarus.webrtc.audio.AudioSwitchHandler
import com.dorsalix.icarus.webrtc.encoding.DegradationMode
import com.dorsalix.icarus.webrtc.encoding.EncodingProfile
import com.dorsalix.icarus.webrtc.encoding.EncodingState
import com.dorsalix.icarus.webrtc.encoding.EncodingTier
import com.dorsalix.icarus.webrtc.encoding.ProbeSample
import com.dorsalix.icarus.webrtc.encoding.WhipEncodingProfiler
import com.dorsalix.icarus.webrtc.peer.StreamPeerConnection
import com.dorsalix.icarus.webrtc.peer.StreamPeerConnectionFactory
import com.dorsalix.icarus.webrtc.peer.StreamPeerType
import com.dorsalix.icarus.webrtc.utils.FramesSourceFeeder
import com.dorsalix.icarus.webrtc.utils.isAudioActive
import com.dorsalix.icarus.webrtc.utils.probeSample
import com.dorsalix.icarus.webrtc.utils.toAutoflyStats
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.webrtc.AudioTrack
import org.webrtc.MediaConstraints
import org.webrtc.RTCStatsReport
import org.webrtc.RtpParameters.DegradationPreference
import org.webrtc.RtpSender
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import timber.log.Timber

class WebRtcSessionManagerImpl(
    private val context: Application,
    private val peerConnectionFactory: StreamPeerConnectionFactory,
) : BaseManager(), StreamClient {

    /**
     * Guards only the check-and-set of isStoppingStreaming, and the teardown itself runs outside
     * the lock. A second stopStreaming call that arrives during a teardown sees the flag and
     * returns at once.
     */
    private val stopStreamingMutex = Mutex()
    private var isStoppingStreaming = false

    private var screenCapturer: AutoflyScreenCapturerAndroid? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var remoteAudioTrack: AudioTrack? = null

    private var screenVideoSource: VideoSource? = null
    private var framesVideoSource: VideoSource? = null
    private var framesVideoSourceFeeder: FramesSourceFeeder? = null
    /**
     * Set from addTrack in both publish paths. applyEncodingParams returns early while it is null,
     * so a profile applied before the track exists changes only the source formats.
     */
    private var videoSender: RtpSender? = null

    /**
     * Probe that drives the WHIP send profile: a baseline tier is held while the probe runs, then the send ceiling is locked from the measured
     * samples.
     */
    private var encodingProfiler: WhipEncodingProfiler? = null
    /**
     * Launched by startEncodingProfiler and cleared by onEncodingLocked or stopStreaming, so at
     * most one deadline is pending per profiler.
     */
    private var probeDeadlineJob: Job? = null

    /**
     * The profile currently applied to the video sender and capturer. Guards [applyProfile] so re-applying an identical ceiling (the steady state once
     * locked) does not re-enter `setParameters`.
     */
    private var appliedProfile: EncodingProfile? = null
    /**
     * Serializes applyProfile, which can be called from the videoConfig setter, from probe ticks
     * and from the deadline job. Without it, the compare-and-set of appliedProfile and the
     * setParameters retries could interleave.
     */
    private val applyProfileMutex = Mutex()

    private var audioHandler: AudioHandler? = null

    /**
     * Stored even while no local audio track exists; both publish paths apply it to the track two
     * seconds after the remote answer is set.
     */
    override var isLocalAudioEnable: Boolean = false

    /**
     * Every assignment launches an apply. With a profiler running, the profiler's updated state
     * supplies the profile. With no profiler, the idle profile is rebuilt from the new config,
     * which only records appliedProfile when no capturer, source or sender exists yet.
     */
    override var videoConfig: AutoflyVideoConfig = AutoflyVideoConfig()
        set(value) {
            field = value
            Timber.tag(TAG).d("[videoConfig] New video config: %s", value)
            ioCoroutineScope.launch(defExpHandler) {
                val state = encodingProfiler?.updateVideoConfig(value)
                applyProfile(state?.profile ?: idleProfile())
            }
        }

    /**
     * The same constraints are passed to both the publisher and the subscriber connection, so
     * either offer asks to receive video and audio.
     */
    private val mediaConstraints = MediaConstraints().apply {
        mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true")
        )
        mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )
    }

    private var publisherStatsJob: Job? = null
    private var subscriberStatsJob: Job? = null
    private var prevPublisherStat: RTCStatsReport? = null
    private var prevSubscriberStat: RTCStatsReport? = null

    private var publishedPeerConnection: StreamPeerConnection? = null
    private var subscriberPeerConnection: StreamPeerConnection? = null

    internal var whipClient: WhipClient = WhipClient()
    internal var whepClient: WhepClient = WhepClient()

    /**
     * True while either connection exists, so stopStreaming also tears down a session that is only
     * receiving.
     */
    override val isStreaming: Boolean
        get() = publishedPeerConnection != null || subscriberPeerConnection != null

    /**
     * flowOf() with no arguments completes without emitting, so collectors of this flow never
     * receive a value.
     */
    override val onScreenShareDenied: Flow<Unit> = flowOf()

    private val _streamStats = MutableStateFlow(StreamStats())
    override val streamStats: StreamStats
        get() = _streamStats.value
    override val streamStatsFlow: Flow<StreamStats> = _streamStats.asStateFlow()

    private val _audioProfiles = MutableStateFlow<List<AudioProfile>>(emptyList())
    override val audioProfiles: List<AudioProfile>
        get() = _audioProfiles.value
    override val audioProfilesFlow: Flow<List<AudioProfile>> = _audioProfiles.asStateFlow()

    override var isRemoteAudioEnable: Boolean = false
    override var proxyEnable: Boolean = false

    /**
     * Returns false rather than throwing. On any Throwable, the capturer, screen source and
     * texture helper are disposed and nulled, so a later start begins from scratch. The capture
     * starts at the idle profile's size; the probe later changes it through applyProfile.
     */
    private suspend fun initScreenCapturer(data: Intent): Boolean {
        return try {
            screenCapturer = AutoflyScreenCapturerAndroid(
                data,
                object : MediaProjection.Callback() {
                    override fun onStop() {
                        Timber.tag(TAG).w("[ScreenCapturer] User revoked screen sharing permission")
                        // The projection callback is not a suspend context, so the stop is
                        // launched on the IO scope and any error from it is only logged.
                        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                            stopStreaming()
                        }
                    }
                }
            )

            // The helper is created once and reused; stopStreaming disposes it and sets it to
            // null, so the next session creates a new one.
            if (surfaceTextureHelper == null) {
                surfaceTextureHelper = SurfaceTextureHelper.create(
                    "ScreenCaptureThread",
                    peerConnectionFactory.eglBaseContext
                )
                Timber.tag(TAG).d("[initScreenCapturer] Surface texture helper created")
            }
            val profile = idleProfile()
            // Screen-shaped size at the idle tier's height; see screenShareSize for how the width
            // is derived.
            val (width, height) = screenShareSize(profile)
            val fps = profile.fps
            // Video source for screen capture
            val videoSource = peerConnectionFactory.makeVideoSource(isScreenCapture = true)
            screenVideoSource = videoSource
            try {
                screenCapturer?.initialize(
                    surfaceTextureHelper,
                    context,
                    videoSource.capturerObserver
                )
                Timber.tag(TAG).d("[initScreenCapturer] Screen capturer initialized")
                screenCapturer?.startCapture(width, height, fps)
                Timber.tag(TAG)
                    .d("[initScreenCapturer] Screen capture started: ${width}x${height}@${fps}fps")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "[initScreenCapturer] Failed to start screen capture")
                // Rethrown so the outer catch runs the cleanup and the method returns false.
                throw e
            }
            // Asks the source to scale or drop frames to this format, whatever the capturer
            // actually delivers.
            videoSource.adaptOutputFormat(width, height, fps)
            val videoTrack = peerConnectionFactory.makeVideoTrack(
                source = videoSource,
                trackId = "Screen" + UUID.randomUUID()
            )
            videoTrack.setEnabled(true)
            localVideoTrack = videoTrack
            // Creates the audio handler and the local audio track here; startStreaming adds that
            // track to the connection after the video track.
            initAudio()

            Timber.tag(TAG).d("[initScreenCapturer] Screen capturer initialized successfully")
            true
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e, "[initScreenCapturer] Failed to initialize screen capturer: ${e.message}")
            runCatching {
                screenCapturer?.dispose()
                screenCapturer = null
                screenVideoSource?.dispose()
                screenVideoSource = null
                surfaceTextureHelper?.dispose()
                surfaceTextureHelper = null
            }
            false
        }
    }

    /** Send profile used until the probe locks: the fallback tier's ceiling and size, at the explicit frame rate or 10fps. */
    private fun idleProfile(): EncodingProfile {
        val tier = EncodingTier.at(WebRtcConfig.whipFallbackTier)
        // The elvis operator sits inside the first branch. An explicit rate that toFPS cannot map
        // therefore also gives 10, and so does any non-explicit rate.
        val fps = if (videoConfig.isFrameRateExplicit) videoConfig.frameRate.toFPS() ?: 10 else 10
        // Example: the lowest tier's bitrate becomes the floor and the fallback tier's bitrate,
        // width and height become the ceiling and size. Only the frame rate depends on
        // videoConfig.
        return EncodingProfile(
            minBitrateBps = EncodingTier.lowest.bitrateBps,
            maxBitrateBps = tier.bitrateBps,
            fps = fps,
            width = tier.width,
            height = tier.height,
        )
    }

    /** Creates a fresh profiler and restarts the probe deadline job. */
    private fun startEncodingProfiler() {
        // The profiler is built from the videoConfig at this moment; later changes reach it
        // through updateVideoConfig in the setter.
        val profiler = WhipEncodingProfiler(videoConfig, WebRtcConfig.whipFallbackTier)
        encodingProfiler = profiler
        probeDeadlineJob?.cancelCoroutine()
        // The deadline fires 15,000 + 2,000 = 17,000 ms after this call. The job holds its own
        // profiler instance, so it acts only on the profiler it was started with.
        probeDeadlineJob = ioCoroutineScope.launch(defExpHandler) {
            // Force a lock if the probe has not settled by the deadline.
            delay(PROBE_START_TIMEOUT_MS + PROBE_DEADLINE_GRACE_MS)
            // Skipped when a natural lock already happened and onEncodingLocked failed to cancel
            // this job in time.
            if (profiler.state !is EncodingState.Locked) {
                val state = profiler.onProbeDeadline()
                if (state is EncodingState.Locked) onEncodingLocked(state)
            }
        }
    }

    /** One probe tick: parse the health poll into the profiler; apply + log if it locks. Hold otherwise. */
    internal suspend fun onProbeStats(report: RTCStatsReport) {
        // With no profiler, or once it has locked, reports still update stats through
        // parseAndUpdatePublisherStats but no longer drive the probe.
        val profiler = encodingProfiler ?: return
        if (profiler.state is EncodingState.Locked) return
        val sample = report.probeSample()
        Timber.tag(TAG).d(
            "[probe] measured=%sbps, limitedBy=%s, lost=%d%s",
            sample.measuredBps ?: "n/a",
            sample.qualityLimitationReason ?: "n/a",
            sample.packetsLost ?: 0L,
            if (sample.measuredBps == null) "; candidate-pairs=${candidatePairDump(report)}" else "",
        )
        // The profiler decides from the sample; only a Locked result triggers an apply, while any
        // other state keeps the current profile.
        val state = profiler.onSample(sample)
        if (state is EncodingState.Locked) onEncodingLocked(state)
    }

    /** Compact one-line dump of every candidate-pair's state fields, used when [ProbeSample.measuredBps] is null. */
    private fun candidatePairDump(report: RTCStatsReport): String =
        report.statsMap.values
            .filter { it.type == "candidate-pair" }
            .joinToString(prefix = "[", postfix = "]") { pair ->
                val st = pair.members["state"]
                val n = pair.members["nominated"]
                val a = pair.members["availableOutgoingBitrate"]
                "state=$st,nominated=$n,available=$a"
            }
            .ifBlank { "none" }

    /** Log the probe decision (tier + measured bitrate) and apply the locked profile. */
    internal suspend fun onEncodingLocked(locked: EncodingState.Locked) {
        // Cancels the deadline so it cannot force a second lock after a natural one. When the
        // deadline job itself is the caller, it is left running so the apply can finish.
        val deadlineJob = probeDeadlineJob
        // Compares job identity. If the deadline job cancelled itself here, the suspend
        // applyProfile below, which can delay between retries, would be cancelled mid-way.
        if (deadlineJob !== currentCoroutineContext()[Job]) deadlineJob?.cancelCoroutine()
        probeDeadlineJob = null
        Timber.tag(TAG).i(
            "[encoding] Locked tier %d (%s): %s, %dx%d@%dfps; measured=%sbps",
            locked.tier.index,
            locked.reason,
            locked.profile.bitrateLabel(),
            locked.profile.width,
            locked.profile.height,
            locked.profile.fps,
            locked.measuredBps ?: "n/a",
        )
        // Goes through the same equality guard, so a locked profile equal to the one already
        // applied leaves the sender unchanged.
        applyProfile(locked.profile)
    }

    private fun EncodingProfile.bitrateLabel(): String =
        if (isLocked) "${maxBitrateBps / 1000}kbps" else "${minBitrateBps / 1000}-${maxBitrateBps / 1000}kbps"

    /** Screen-share capture size: the actual screen aspect ratio at the tier's vertical resolution. */
    private fun screenShareSize(profile: EncodingProfile): Pair<Int, Int> {
        val metrics = context.resources.displayMetrics
        // Long and short sides are taken regardless of orientation, so the result is always at
        // least as wide as it is tall.
        val longSide = max(metrics.widthPixels, metrics.heightPixels).toFloat()
        val shortSide = min(metrics.widthPixels, metrics.heightPixels).toFloat()
        // Guards against a zero display size, which would otherwise divide by zero; in that case
        // the tier's own size is used.
        if (shortSide <= 0f) return profile.width to profile.height
        val height = profile.height
        // Example: a 2400x1080 display at height 720 gives 720 * 2.222 = 1600. A 2340x1080 display
        // gives 1560. Division by 2 followed by multiplication by 2 rounds an odd width such as
        // 1561 down to 1560.
        val width = (height * (longSide / shortSide)).toInt() / 2 * 2
        return width to height
    }

    /**
     * Push one profile into every encoder-facing layer: the sender's `RtpParameters` (bitrate ceiling, framerate, degradation preference, retried)
     * and the capturer/source format. Resolution is never scaled down. Guarded so an identical profile is applied once.
     */
    private suspend fun applyProfile(profile: EncodingProfile): Unit = applyProfileMutex.withLock {
        // Equality uses EncodingProfile's equals. appliedProfile is recorded before anything is
        // applied, so a failed apply is not retried for the same profile; only a different profile
        // triggers another attempt.
        if (appliedProfile == profile) return
        appliedProfile = profile
        // A failure in the source formats is logged and does not stop the sender parameters below
        // from being applied.
        runCatching {
            screenCapturer?.let { capturer ->
                val (width, height) = screenShareSize(profile)
                // The screen path derives its width from the display aspect ratio, while the
                // frames path below uses the profile's width and height as they are.
                capturer.changeCaptureFormat(width, height, profile.fps)
                screenVideoSource?.adaptOutputFormat(width, height, profile.fps)
                Timber.tag(TAG).d("[applyProfile] Screen capture: ${width}x${height}@${profile.fps}fps")
            }
            framesVideoSource?.let { source ->
                source.adaptOutputFormat(profile.width, profile.height, profile.fps)
                Timber.tag(TAG).d(
                    "[applyProfile] Frames source: ${profile.width}x${profile.height}@${profile.fps}fps",
                )
            }
            // Sets the feeder's pacing to the same frame rate the source is adapted to.
            framesVideoSourceFeeder?.targetFps = profile.fps
        }.onFailure { Timber.tag(TAG).e(it, "[applyProfile] Failed to apply video source format") }
        applyEncodingParams(profile)
    }

    /**
     * Best-effort sender config: the read-modify-write of the [videoSender] parameters is retried up to [SET_PARAMETERS_ATTEMPTS] times; if it
     * never lands the encoder keeps running unconfigured.
     */
    private suspend fun applyEncodingParams(profile: EncodingProfile) {
        val sender = videoSender ?: return
        // At most 3 attempts with 250 ms between them, so a failing sender costs about 500 ms of
        // delay in total. The first successful setParameters returns at once.
        repeat(SET_PARAMETERS_ATTEMPTS) { attempt ->
            val applied = runCatching {
                // A null parameters object counts as a failed attempt and is retried like a thrown
                // exception.
                val params = sender.parameters ?: return@runCatching false
                if (params.encodings.isNullOrEmpty()) {
                    Timber.tag(TAG).w("[applyEncodingParams] No encodings on the video sender")
                    return@runCatching false
                }
                // The same ceiling, floor and rate go to every encoding. One temporal layer and a
                // scale of 1.0 keep full resolution, so the degradation preference decides what
                // the encoder gives up under load.
                params.encodings.forEach { encoding ->
                    encoding.minBitrateBps = profile.minBitrateBps
                    encoding.maxBitrateBps = profile.maxBitrateBps
                    encoding.maxFramerate = profile.fps
                    encoding.numTemporalLayers = 1
                    encoding.scaleResolutionDownBy = 1.0
                    encoding.bitratePriority = 1.0
                    encoding.active = true
                }
                params.degradationPreference = profile.degradation.toRtp()
                // setParameters returns a Boolean, and that value is the attempt's result; false
                // leads to a retry.
                sender.setParameters(params)
            }.onFailure { Timber.tag(TAG).e(it, "[applyEncodingParams] setParameters threw") }
                .getOrDefault(false)
            if (applied) {
                Timber.tag(TAG).d(
                    "[applyEncodingParams] ${profile.bitrateLabel()} @${profile.fps}fps, degradation=${profile.degradation}",
                )
                return
            }
            if (attempt < SET_PARAMETERS_ATTEMPTS - 1) delay(SET_PARAMETERS_RETRY_MS)
        }
        Timber.tag(TAG).e(
            "[applyEncodingParams] setParameters FAILED after $SET_PARAMETERS_ATTEMPTS attempts; encoder is running unconfigured",
        )
    }

    /**
     * An exhaustive when, so adding a DegradationMode value fails to compile until it is mapped
     * here.
     */
    private fun DegradationMode.toRtp(): DegradationPreference = when (this) {
        DegradationMode.DISABLED -> DegradationPreference.DISABLED
        DegradationMode.MAINTAIN_FRAMERATE -> DegradationPreference.MAINTAIN_FRAMERATE
        DegradationMode.MAINTAIN_RESOLUTION -> DegradationPreference.MAINTAIN_RESOLUTION
    }

    private fun initAudioSource() {
        // When DeviceUtils.isRC() is true the plain microphone source is used; otherwise the
        // voice-communication source is used. It is set before every connection and audio track is
        // created.
        peerConnectionFactory.setAudioSource(
            if (DeviceUtils.isRC()) {
                MediaRecorder.AudioSource.MIC
            } else {
                MediaRecorder.AudioSource.VOICE_COMMUNICATION
            }
        )
    }

    override suspend fun startStreaming(
        streamType: StreamType,
        channel: String?,
        uid: Int?,
        token: String?,
        usingScreenShare: Boolean,
        whipUrl: String?,
        screenShareServiceData: Intent?
    ): Boolean {
        Timber.tag(TAG).d("Starting streaming $whipUrl ...")
        // Screen share needs both whipUrl and the projection intent and returns false if either is
        // missing. Without screen share, the work goes to startCustomVideoSourceStreaming.
        return if (usingScreenShare) {
            if (whipUrl != null && screenShareServiceData != null) {
                Timber.tag(TAG).d("Starting WebRTC streaming...")
                return withContext(Dispatchers.IO) {
                    // Order matters: audio source, capturer and tracks, connection, stats
                    // collection, tracks added, probe and idle profile, offer, WHIP exchange,
                    // remote answer.
                    initAudioSource()
                    val screenShareInit = initScreenCapturer(screenShareServiceData)
                    Timber.tag(TAG).d("[startStreaming] init success: $screenShareInit")

                    // When capture fails, no peer connection is created, so isStreaming stays
                    // false.
                    if (!screenShareInit) return@withContext false

                    publishedPeerConnection = peerConnectionFactory.makePeerConnection(
                        coroutineScope = ioCoroutineScope,
                        configuration = peerConnectionFactory.rtcConfig,
                        type = StreamPeerType.PUBLISHER,
                        mediaConstraints = mediaConstraints,
                        onIceCandidate = { candidate, _ ->
                            Timber.tag(TAG).d("[startStreaming] Sending ICE candidate: ${candidate.sdp}")
                            ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                                whipClient.sendIceCandidate(candidate)
                            }
                        },
                        onTrack = { _ -> },
                        onAudioTrack = { audioTrack ->
                            Timber.tag(TAG).d("[startStreaming] Local audio track available: ${audioTrack?.receiver?.track()?.id()}")
                        }
                    )

                    // Collected on the default scope; each report first updates stats and then
                    // counts as one probe tick.
                    publisherStatsJob = publishedPeerConnection?.stats
                        ?.onEach { report ->
                            parseAndUpdatePublisherStats(report)
                            onProbeStats(report)
                        }
                        ?.catch { Timber.tag(TAG).e(it) }
                        ?.launchIn(defaultCoroutineScope)

                    // Add tracks
                    localVideoTrack?.let {
                        Timber.tag(TAG).d("Adding video track: ${it.id()}")
                        // The returned sender is what applyEncodingParams configures, so it must
                        // be stored before the profile is applied below.
                        videoSender = publishedPeerConnection?.connection?.addTrack(it)
                        // New encoder for this stream: forget the previous send profile and
                        // start at the idle profile until the probe locks.
                        appliedProfile = null
                        // The SDP bandwidth is written in kbps from the fallback tier, matching
                        // the idle ceiling. Example: a tier of 1,500,000 bps gives 1500.
                        publishedPeerConnection?.setSdpBitrateKbps(
                            EncodingTier.at(WebRtcConfig.whipFallbackTier).bitrateBps / 1000
                        )
                        publishedPeerConnection?.preferH264(peerConnectionFactory.videoSenderCodecs)
                        // The profiler and its 17 s deadline start before the idle profile is
                        // applied, so probe ticks can begin as soon as stats arrive.
                        startEncodingProfiler()
                        applyProfile(idleProfile())
                    } ?: Timber.tag(TAG).e("[startStreaming] No video track available")
                    localAudioTrack?.let {
                        Timber.tag(TAG).d("[startStreaming] Adding audio track: ${it.id()}")
                        publishedPeerConnection?.connection?.addTrack(it)
                    }

                    val offer = publishedPeerConnection?.createOffer()?.getOrThrow()
                        ?: return@withContext true
                    Timber.tag(TAG).d("[startStreaming] Created offer")

                    // The munged offer is used when munge returns one; otherwise the unmodified
                    // offer goes to setLocalDescription and WHIP.
                    val finalOffer = publishedPeerConnection?.munge(offer) ?: offer
                    publishedPeerConnection?.setLocalDescription(finalOffer)?.getOrThrow()

                    // Any failure in the WHIP exchange or in getOrThrow propagates out of
                    // withContext to the caller.
                    val answer = whipClient.sendOffer(whipUrl, finalOffer)
                    Timber.tag(TAG).d("[startStreaming] Received answer")

                    publishedPeerConnection?.setRemoteDescription(answer)?.getOrThrow()
                    Timber.tag(TAG).d("[startStreaming] Set remote description successfully")

                    // Apply the local audio setting after a short delay
                    ioCoroutineScope.launch(defExpHandler) {
                        delay(2000L)
                        enableLocalAudio(isLocalAudioEnable)
                    }
                    return@withContext true
                }
            } else {
                return false
            }
        } else {
            startCustomVideoSourceStreaming(whipUrl)
        }
    }

    /**
     * Returns false when whipUrl is null. Otherwise it follows the screen-share order, except that
     * the video source is created after the connection and is fed by pushFrame instead of a
     * capturer.
     */
    private suspend fun startCustomVideoSourceStreaming(whipUrl: String?): Boolean {
        return if (whipUrl != null) {
            withContext(Dispatchers.IO) {
                initAudioSource()
                publishedPeerConnection = peerConnectionFactory.makePeerConnection(
                    coroutineScope = ioCoroutineScope,
                    configuration = peerConnectionFactory.rtcConfig,
                    type = StreamPeerType.PUBLISHER,
                    mediaConstraints = mediaConstraints,
                    onIceCandidate = { candidate, _ ->
                        Timber.tag(TAG).d("[startCustomVideoSourceStreaming] Sending ICE candidate: ${candidate.sdp}")
                        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                            whipClient.sendIceCandidate(candidate)
                        }
                    },
                    onTrack = { _ -> },
                    onAudioTrack = { audioTrack ->
                        Timber.tag(TAG).d("[startCustomVideoSourceStreaming] Local audio track available: ${audioTrack?.receiver?.track()?.id()}")
                    }
                )

                publisherStatsJob = publishedPeerConnection?.stats
                    ?.onEach { report ->
                        parseAndUpdatePublisherStats(report)
                        onProbeStats(report)
                    }
                    ?.catch { Timber.tag(TAG).e(it) }
                    ?.launchIn(defaultCoroutineScope)

                val idleProfile = idleProfile()
                // A non-screen-capture source. Its format and the feeder's pacing start at the
                // idle profile, and applyProfile updates both later.
                framesVideoSource = peerConnectionFactory.makeVideoSource(isScreenCapture = false)
                framesVideoSource!!.adaptOutputFormat(idleProfile.width, idleProfile.height, idleProfile.fps)
                // The feeder is what pushFrame writes into; it stays null, and frames are dropped,
                // until this line has run.
                framesVideoSourceFeeder = FramesSourceFeeder(framesVideoSource!!).apply {
                    targetFps = idleProfile.fps
                }
                initAudio()
                localVideoTrack = peerConnectionFactory.makeVideoTrack(
                    source = framesVideoSource!!,
                    trackId = "Camera" + UUID.randomUUID()
                )
                localVideoTrack?.setEnabled(true)

                // Add tracks
                localVideoTrack?.let {
                    Timber.tag(TAG).d("Adding video track: ${it.id()}")
                    videoSender = publishedPeerConnection?.connection?.addTrack(it)
                    // Same as the screen-share path: new encoder, start at the idle
                    // profile until the probe locks.
                    appliedProfile = null
                    publishedPeerConnection?.setSdpBitrateKbps(
                        EncodingTier.at(WebRtcConfig.whipFallbackTier).bitrateBps / 1000
                    )
                    publishedPeerConnection?.preferH264(peerConnectionFactory.videoSenderCodecs)
                    startEncodingProfiler()
                    // Reuses the idle profile computed above, so the source format and the applied
                    // profile match.
                    applyProfile(idleProfile)
                } ?: Timber.tag(TAG).e("[startCustomVideoSourceStreaming] No video track available")
                localAudioTrack?.let {
                    Timber.tag(TAG).d("[startStreaming] Adding audio track: ${it.id()}")
                    publishedPeerConnection?.connection?.addTrack(it)
                }

                val offer = publishedPeerConnection?.createOffer()?.getOrThrow()
                    ?: return@withContext true
                Timber.tag(TAG).d("[startCustomVideoSourceStreaming] Created offer")

                val finalOffer = publishedPeerConnection?.munge(offer) ?: offer
                publishedPeerConnection?.setLocalDescription(finalOffer)?.getOrThrow()

                val answer = whipClient.sendOffer(whipUrl, finalOffer)
                Timber.tag(TAG).d("[startStreaming] Received answer")

                publishedPeerConnection?.setRemoteDescription(answer)?.getOrThrow()
                Timber.tag(TAG).d("[startStreaming] Set remote description successfully")

                ioCoroutineScope.launch(defExpHandler) {
                    delay(2000L)
                    enableLocalAudio(isLocalAudioEnable)
                }
                return@withContext true
            }
        } else {
            false
        }
    }

    override suspend fun stopStreaming() {
        // Prevent multiple stopStreaming calls
        stopStreamingMutex.withLock {
            // Returns when neither connection exists, or when another stopStreaming call is
            // already tearing down.
            if (!isStreaming || isStoppingStreaming) {
                Timber.tag(TAG).d("[stopStreaming] Already stopped or stopping, skipping")
                return
            }
            isStoppingStreaming = true
        }
        
        try {
            Timber.tag(TAG).d("[stopStreaming] Stopping streaming...")
            
            // Stop publisher stats parsing in suspend-safe way
            publisherStatsJob?.let { job ->
                job.cancelCoroutine()
                runCatching { job.join() } // Wait for cancellation to complete
            }
            publisherStatsJob = null

            // Stop probing; a streaming session starts at the baseline again.
            probeDeadlineJob?.cancelCoroutine()
            // Joined so a deadline apply in progress finishes before the sender is dropped; the
            // next session builds a new profiler and starts at the idle profile.
            if (probeDeadlineJob != null) runCatching { probeDeadlineJob?.join() }
            probeDeadlineJob = null
            encodingProfiler = null
            appliedProfile = null
            
            // Stop subscriber stats parsing in suspend-safe way
            subscriberStatsJob?.let { job ->
                job.cancelCoroutine()
                runCatching { job.join() } // Wait for cancellation to complete
            }
            subscriberStatsJob = null

            // Stop screen capture
            runCatching { 
                screenCapturer?.stopCapture() 
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to stop screen capturer")
            }

            // Release audio
            runCatching {
                audioHandler?.stop()
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to stop audio handler")
            }
            audioHandler = null
            
            // Stop frame feeder
            runCatching {
                framesVideoSourceFeeder?.stop()
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to stop frame feeder")
            }
            framesVideoSourceFeeder = null
            
            // Disable tracks first
            runCatching {
                localVideoTrack?.setEnabled(false)
                Timber.tag(TAG).d("[stopStreaming] Local video track disabled")
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to disable video track")
            }
            
            runCatching {
                localAudioTrack?.setEnabled(false)
                Timber.tag(TAG).d("[stopStreaming] Local audio track disabled")
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to disable audio track")
            }
            
            runCatching {
                remoteAudioTrack?.setEnabled(false)
                Timber.tag(TAG).d("[stopStreaming] Remote audio track disabled")
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to disable remote audio track")
            }

            // Dispose sources
            runCatching {
                framesVideoSource?.dispose()
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to dispose frames video source")
            }
            framesVideoSource = null

            runCatching {
                screenVideoSource?.dispose()
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to dispose screen video source")
            }
            screenVideoSource = null

            runCatching {
                screenCapturer?.dispose()
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to dispose screen capturer")
            }
            screenCapturer = null

            runCatching {
                surfaceTextureHelper?.dispose()
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to dispose surface texture helper")
            }
            surfaceTextureHelper = null

            // Dispose peer connections
            runCatching {
                publishedPeerConnection?.connection?.dispose()
                Timber.tag(TAG).d("[stopStreaming] Publisher peer connection disposed")
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to dispose publisher peer connection")
            }
            publishedPeerConnection = null

            runCatching {
                subscriberPeerConnection?.connection?.dispose()
                Timber.tag(TAG).d("[stopStreaming] Subscriber peer connection disposed")
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "[stopStreaming] Failed to dispose subscriber peer connection")
            }
            subscriberPeerConnection = null

            videoSender = null
            localVideoTrack = null
            localAudioTrack = null
            remoteAudioTrack = null
            prevPublisherStat = null
            prevSubscriberStat = null

            // Reset audio profiles state
            _audioProfiles.value = listOf(
                AudioProfile(true, AudioStatus.DISABLED),
                AudioProfile(false, AudioStatus.DISABLED)
            )

            // Reset stats
            _streamStats.update { StreamStats() }

            // Disconnect WHIP/WHEP clients
            ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                whepClient.disconnect()
            }
            ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                whipClient.disconnect()
            }

            Timber.tag(TAG).d("[stopStreaming] Streaming stopped successfully")
        } finally {
            // Runs even when teardown throws, so a failed stop does not block every later call.
            stopStreamingMutex.withLock {
                isStoppingStreaming = false
            }
        }
    }

    override suspend fun enableIncomingPushToTalk(
        enabled: Boolean,
        url: String?
    ) {
        Timber.tag(TAG).d("[enableIncomingPushToTalk] Enable incoming push to talk: $enabled")
        // Enabling with a null url does nothing; disabling ignores the url.
        if(enabled && url != null) {
            withContext(Dispatchers.IO) {
                startReceiving(url)
            }
        } else if (!enabled) {
            stopReceiving()
        }
    }

    override fun enableRemoveAudio(enabled: Boolean) {
        // The flag is kept even without a track. The subscriber's onAudioTrack callback applies it
        // when the remote track arrives, and errors from the track are swallowed.
        isRemoteAudioEnable = enabled
        runCatching {
            if(remoteAudioTrack?.isDisposed == false) {
                remoteAudioTrack?.setEnabled(enabled)
            }
        }
    }

    override fun enableLocalAudio(enabled: Boolean) {
        isLocalAudioEnable = enabled
        runCatching {
            // Only a track that exists and is not disposed is touched; the flag is kept for the
            // delayed apply in the start paths.
            if(localAudioTrack?.isDisposed == false) {
                localAudioTrack?.setEnabled(enabled)
            }
        }
    }

    override fun pushFrame(yuvData: YuvData) {
        // Does nothing unless a custom-source session has created the feeder.
        framesVideoSourceFeeder?.pushFrame(yuvData)
    }

    /**
     * Ends only the receive side; the publisher and its stats keep running. Audio profiles are
     * refreshed afterwards, so the remote entry becomes DISABLED.
     */
    private fun stopReceiving() {
        // The stats poll would otherwise keep querying the disposed connection.
        subscriberStatsJob?.cancelCoroutine()
        subscriberStatsJob = null
        runCatching {
            subscriberPeerConnection?.connection?.dispose()
        }
        subscriberPeerConnection = null
        remoteAudioTrack = null
        prevSubscriberStat = null
        updateAudioProfiles()
    }

    /**
     * Receive-only negotiation: the local offer is set unmunged, the WHEP answer is applied, and
     * failures propagate from getOrThrow or getAnswer.
     */
    private suspend fun startReceiving(whepUrl: String): Boolean = withContext(Dispatchers.IO) {
        Timber.tag(TAG).d("[startReceiving] Starting WHEP receive session...")
        initAudioSource()
        // Create subscriberPeerConnection (receive-only)
        subscriberPeerConnection = peerConnectionFactory.makePeerConnection(
            coroutineScope = ioCoroutineScope,
            configuration = peerConnectionFactory.rtcConfig,
            type = StreamPeerType.SUBSCRIBER,
            mediaConstraints = mediaConstraints,
            onIceCandidate = { candidate, _ ->
                Timber.tag(TAG).d("[startReceiving] Sending ICE candidate: ${candidate.sdp}")
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
                    whepClient.sendIceCandidate(candidate)
                }
            },
            onTrack = { track ->
                Timber.tag(TAG).d("[startReceiving] Remote video track available: ${track?.receiver?.track()?.id()}")
            },
            onAudioTrack = { audioTrack ->
                remoteAudioTrack = audioTrack?.receiver?.track() as? AudioTrack
                Timber.tag(TAG).d("[startReceiving] Remote audio track available: ${remoteAudioTrack?.id()}")
                enableRemoveAudio(isRemoteAudioEnable)
            }
        )

        // Subscriber reports update only the receive stats; they do not drive the encoding probe.
        subscriberStatsJob = subscriberPeerConnection?.stats
            ?.onEach { parseAndUpdateSubscriberStats(it) }
            ?.catch { Timber.tag(TAG).e(it) }
            ?.launchIn(defaultCoroutineScope)

        // Create local offer and set it
        val offer = subscriberPeerConnection?.createOffer()?.getOrThrow() ?: return@withContext true
        subscriberPeerConnection?.setLocalDescription(offer)?.getOrThrow()
        Timber.tag(TAG).d("[startReceiving] Created and set local offer")

        // Send offer and get answer
        val answer = whepClient.getAnswer(whepUrl, offer)
        Timber.tag(TAG).d("[startReceiving] Received remote answer")
        subscriberPeerConnection?.setRemoteDescription(answer)?.getOrThrow()
        Timber.tag(TAG).d("[startReceiving] Set remote answer as remote description")
        true
    }

    /**
     * Each call replaces audioHandler and localAudioTrack with new instances; stopStreaming stops
     * the handler and clears both.
     */
    private fun initAudio() {
        initAudioSource()

        audioHandler = AudioSwitchHandler(context)
        audioHandler!!.start()

        localAudioTrack = peerConnectionFactory.makeAudioTrack(
            source = peerConnectionFactory.makeAudioSource(),
            trackId = "Audio" + UUID.randomUUID()
        )
    }

    /** Updates [_streamStats] from the rate delta against [prevPublisherStat] and refreshes the audio profiles. */
    internal fun parseAndUpdatePublisherStats(rtcStatsReport: RTCStatsReport) {
        // The first report only becomes the baseline, because rates need two reports. Each later
        // report is turned into rates against the previous one. Only the send fields and fps are
        // copied, so the receive fields set by the subscriber survive.
        prevPublisherStat?.let {
            val newPublisherStat = rtcStatsReport.toAutoflyStats(it)
            _streamStats.update { prev ->
                prev.copy(
                    txVideoKBitRate = newPublisherStat.txVideoKBitRate,
                    txAudioKBitRate = newPublisherStat.txAudioKBitRate,
                    txKBitRate = newPublisherStat.txKBitRate,
                    fps = newPublisherStat.fps
                )
            }

            Timber.tag(TAG).d("Publisher stats: $newPublisherStat")
        }
        prevPublisherStat = rtcStatsReport
        updateAudioProfiles()
    }

    internal fun parseAndUpdateSubscriberStats(rtcStatsReport: RTCStatsReport) {
        // Same baseline rule as the publisher; only the three receive rates are copied into the
        // shared stats.
        prevSubscriberStat?.let {
            val newSubscriberStat = rtcStatsReport.toAutoflyStats(it)

            _streamStats.update { prev ->
                prev.copy(
                    rxVideoKBitRate = newSubscriberStat.rxVideoKBitRate,
                    rxAudioKBitRate = newSubscriberStat.rxAudioKBitRate,
                    rxKBitRate = newSubscriberStat.rxKBitRate
                )
            }
        }
        prevSubscriberStat = rtcStatsReport

        updateAudioProfiles()
    }

    private fun updateAudioProfiles() {
        val audioList = mutableListOf<AudioProfile>()

        // Reads the last stored reports, not fresh ones; a session that has not produced a report
        // yet counts as inactive.
        val txAudioActive = prevPublisherStat?.isAudioActive(true) == true
        audioList += AudioProfile(
            true,
            when {
                // Local audio: DISABLED when the flag is off, ACTIVE when the publisher report
                // shows audio, and ENABLE_IDLE otherwise.
                !isLocalAudioEnable -> AudioStatus.DISABLED
                txAudioActive -> AudioStatus.ACTIVE
                else -> AudioStatus.ENABLE_IDLE
            }
        )

        val rxAudioActive = prevSubscriberStat?.isAudioActive(false) == true
        audioList += AudioProfile(
            false,
            when {
                // Remote audio also needs a track; without one it is DISABLED whatever the flag
                // says.
                remoteAudioTrack == null || !isRemoteAudioEnable -> AudioStatus.DISABLED
                rxAudioActive -> AudioStatus.ACTIVE
                else -> AudioStatus.ENABLE_IDLE
            }
        )
        // Replaced as a whole list, so collectors always see both entries together.
        _audioProfiles.value = audioList
    }

    companion object {
        private const val TAG = "WebRtcPrivateClient"

        /** Grace added to the probe start timeout before a lock is forced. */
        private const val PROBE_DEADLINE_GRACE_MS = 2_000L

        private const val PROBE_START_POLL_MS = 250L
        /**
         * Added to PROBE_DEADLINE_GRACE_MS to give the 17,000 ms forced-lock deadline in
         * startEncodingProfiler.
         */
        private const val PROBE_START_TIMEOUT_MS = 15_000L

        /** Attempts and retry delay for [applyEncodingParams]. */
        private const val SET_PARAMETERS_ATTEMPTS = 3
        private const val SET_PARAMETERS_RETRY_MS = 250L
    }
}
