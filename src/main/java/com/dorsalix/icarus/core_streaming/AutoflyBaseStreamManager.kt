/*
 * Manages one live stream across up to three optional clients, agoraClient, whipClient and
 * nativeClient, and chooses which one publishes from currentStreamType. Each setting is a property
 * whose setter mirrors the value into a state flow, and most setters also persist it through
 * streamingRepository and push it to the clients. init() must run first: it reloads settings from
 * userConfigManager and starts collecting stats and audio profiles from every client. startStream
 * looks up the device id and a token, publishes, and only then sets isStreamOn. stopStream sets
 * stopStreamIfInitGoing, so a stop that arrives while a start is still running is applied once
 * that start finishes.
 */
package com.dorsalix.icarus.core_streaming

import android.content.Intent

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.core_common.StreamsCountManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.companySupportedStreamTypes
import com.dorsalix.icarus.core_common.safeLaunchWithRetry
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AudioStatus
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyStreamAvailableSettings
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.localStatus
import com.dorsalix.icarus.core_models.local.remoteStatus
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.webrtc.WebRtcConfig

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * Every client is nullable and is reached through safe calls, so a missing client is skipped.
 * publishStream returns false when the client that the current stream type needs is null.
 */
open class AutoflyBaseStreamManager(
    internal val agoraClient: StreamClient? = null,
    internal val whipClient: StreamClient? = null,
    internal val nativeClient: StreamClient? = null,
    private val whipStreamingUrl: String? = null,
    private val streamDataSource: AutoflyStreamDataSource,
    private val streamsCountManager: StreamsCountManager,
    private val streamingRepository: StreamingRepository,
    internal val dataStoreRepository: DataStoreRepository,
    private val userConfigManager: UserConfigManager,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager() {
    /**
     * Set to true only after a successful publish in getStreamDataAndStart, and to false only in
     * stopStreamInternal. The setter is protected, so subclasses can change it, and each write is
     * mirrored into the flow.
     */
    var isStreamOn: Boolean = false
        protected set(value) {
            field = value
            _isStreamOnFlow.value = value
        }
    /**
     * Property initializers don't run custom setters, so this flow, declared after the property,
     * is never written before it exists. It starts from the field's initial value.
     */
    private val _isStreamOnFlow = MutableStateFlow(isStreamOn)
    val isStreamOnFlow = _isStreamOnFlow.asStateFlow()

    /**
     * Copied into every started, failed and stopped event. stopStreamInternal resets it to false
     * after each stop, so it has to be set again before the next stream.
     */
    var incidentIdPresent: Boolean = false

    /**
     * Set by onScreenShareAccepted, and passed to the WHIP client as screenShareServiceData when
     * publishing.
     */
    internal var screenShareAcceptIntent: Intent? = null

    /**
     * Every call to stopStreamInternal sets this, even when no stream is on. startStream clears
     * it, and getStreamDataAndStart checks it before and after publishing.
     */
    private var stopStreamIfInitGoing: Boolean = false

    /**
     * Holds the wall-clock milliseconds of the last successful start, and is null otherwise. A
     * null value makes the reported durations 0.
     */
    private var streamStartTime: Long? = null

    var streamStats: StreamStats? = null
        protected set(value) {
            field = value
            _streamStatsFlow.value = value
        }
    private val _streamStatsFlow = MutableStateFlow(streamStats)
    /**
     * The flow is typed as a shared flow but backed by a MutableStateFlow, so a new collector
     * first receives the current value, which can be the initial null.
     */
    val streamStatsFlow = _streamStatsFlow.asSharedFlow()

    /**
     * The setter is private. Callers go through setScreenShareMode, which also persists the value.
     */
    var usingScreenShare: Boolean = userConfigManager.isScreenShareEnabled
        private set(value) {
            field = value
            _usingScreenShareFlow.value = value
        }
    private val _usingScreenShareFlow = MutableStateFlow(usingScreenShare)
    val usingScreenShareFlow = _usingScreenShareFlow.asStateFlow()

    /**
     * Every assignment persists the state through saveProxyState, including the reassignment in
     * initSettings.
     */
    var isProxyOn: Boolean = userConfigManager.isProxyOn
        private set(value) {
            field = value
            _isProxyOnFlow.value = value
            streamingRepository.saveProxyState(value)
        }
    private val _isProxyOnFlow = MutableStateFlow(isProxyOn)
    val isProxyOnFlow = _isProxyOnFlow.asStateFlow()

    /**
     * Public setter. Every assignment updates the flow, saves the config and pushes it to all
     * clients, so setStreamResolution and setStreamFrameRate take effect at once.
     */
    var currentVideoConfig: AutoflyVideoConfig =
        videoConfigFor(userConfigManager.streamType)
        set(value) {
            field = value
            _currentVideoConfigFlow.value = value
            streamingRepository.saveVideoConfig(value)
            applyVideoConfigToClients(value)
        }
    private val _currentVideoConfigFlow = MutableStateFlow(currentVideoConfig)
    val currentVideoConfigFlow = _currentVideoConfigFlow.asStateFlow()

    // Autostart builds always report full remote control.
    var currentRemoteAccess: RemoteAccess = if (StreamingConfig.isAutostart) RemoteAccess.FULL_CONTROL
    else RemoteAccess.NO_BROADCAST
        get() = if (StreamingConfig.isAutostart) RemoteAccess.FULL_CONTROL else field
        set(value) {
            // The flow receives the assigned value, not the getter's result. In an autostart
            // build, onDestroy therefore puts NO_BROADCAST in the flow while the property still
            // reads FULL_CONTROL.
            field = value
            _currentRemoteAccessFlow.value = value
        }

    /**
     * Initialized through the getter, so an autostart build starts with FULL_CONTROL in the flow.
     */
    private val _currentRemoteAccessFlow = MutableStateFlow(currentRemoteAccess)
    val currentRemoteAccessFlow = _currentRemoteAccessFlow.asStateFlow()

    /**
     * Besides updating the flow, every assignment persists the type and launches a rebuild of
     * availableStreamSettings. It does not recompute currentVideoConfig; setStreamType does that.
     */
    var currentStreamType: StreamType = userConfigManager.streamType
        private set(value) {
            field = value
            Timber.tag(TAG).d("currentStreamType = $value")
            _currentStreamTypeFlow.value = value
            streamingRepository.saveStreamTypeState(value)
            updateAvailableStreamSettings()
        }
    private val _currentStreamTypeFlow = MutableStateFlow(currentStreamType)
    val currentStreamTypeFlow = _currentStreamTypeFlow.asStateFlow()

    /**
     * This setter only updates the flow. switchLocalAudioEnable persists the value and pushes it
     * to the clients.
     */
    var isLocalAudioEnable: Boolean = userConfigManager.isLocalAudioEnabled
        private set(value) {
            field = value
            _isLocalAudioEnableFlow.value = value
        }
    private val _isLocalAudioEnableFlow = MutableStateFlow(isLocalAudioEnable)
    val isLocalAudioEnableFlow = _isLocalAudioEnableFlow.asStateFlow()

    var isRemoteAudioEnable: Boolean = userConfigManager.isRemoteAudioEnabled
        private set(value) {
            field = value
            _isRemoteAudioEnableFlow.value = value
        }
    private val _isRemoteAudioEnableFlow = MutableStateFlow(isRemoteAudioEnable)
    val isRemoteAudioEnableFlow = _isRemoteAudioEnableFlow.asStateFlow()

    /**
     * Starts as DISABLED and after that follows the clients' audio profiles, collected in init.
     */
    var localAudioStatus: AudioStatus = AudioStatus.DISABLED
        private set(value) {
            field = value
            _localAudioStatusFlow.value = value
        }
    private val _localAudioStatusFlow = MutableStateFlow(localAudioStatus)
    val localAudioStatusFlow = _localAudioStatusFlow.asStateFlow()

    var remoteAudioStatus: AudioStatus = AudioStatus.DISABLED
        private set(value) {
            field = value
            _remoteAudioStatusFlow.value = value
        }
    private val _remoteAudioStatusFlow = MutableStateFlow(remoteAudioStatus)
    val remoteAudioStatusFlow = _remoteAudioStatusFlow.asStateFlow()

    /**
     * Rebuilt as a whole by updateAvailableStreamSettings whenever the stream type changes.
     */
    var availableStreamSettings: AutoflyStreamAvailableSettings = AutoflyStreamAvailableSettings()
        private set(value) {
            field = value
            _availableStreamSettingsFlow.value = value
        }
    private val _availableStreamSettingsFlow = MutableStateFlow(availableStreamSettings)
    val availableStreamSettingsFlow = _availableStreamSettingsFlow.asStateFlow()

    /**
     * Each read builds a new merged flow from agoraClient and whipClient only. A null client adds
     * an empty flow, so with both null the result completes with no events.
     */
    val onScreenShareDeniedEvent: Flow<Unit>
        get() = merge(
            agoraClient?.onScreenShareDenied ?: flowOf(),
            whipClient?.onScreenShareDenied ?: flowOf(),
        )

    /**
     * Call this once. Each call launches two more collectors, plus an asynchronous settings
     * reload. Stats from every client feed one property, throttled through throttleLatest with
     * 500. After catch handles an error the flow completes, so later stats or profiles are no
     * longer collected.
     */
    fun init() {
        initSettings()
        merge(
            agoraClient?.streamStatsFlow ?: flowOf(),
            whipClient?.streamStatsFlow ?: flowOf(),
            nativeClient?.streamStatsFlow ?: flowOf(),
        )
            .throttleLatest(500)
            .onEach { streamStats = it }
            .catch { e -> Timber.tag("StreamManager").e(e, "streamStats flow error") }
            .launchIn(defaultCoroutineScope)

        merge(
            agoraClient?.audioProfilesFlow ?: flowOf(),
            whipClient?.audioProfilesFlow ?: flowOf(),
            nativeClient?.audioProfilesFlow ?: flowOf(),
        )
            .throttleLatest(500)
            .onEach { audioProfiles ->
                audioProfiles.localStatus()?.let { localAudioStatus = it }
                audioProfiles.remoteStatus()?.let { remoteAudioStatus = it }
            }
            .catch { e -> Timber.tag("StreamManager").e(e, "audioProfiles flow error") }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * The clients are stopped inside a launched coroutine, so the remote access reset and
     * streamingRepository.onDestroy run before the stops finish. Unlike stopStreamInternal, it
     * doesn't touch isStreamOn, streamsCountManager or the events. Each stop has its own
     * supervisorScope and try/catch, so one client failing doesn't skip the others.
     */
    fun onDestroy() {
        defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, e ->
                Timber.tag(TAG).e(e)
            },
        ) {
            repeat(1) {
                supervisorScope {
                    try {
                        agoraClient?.stopStreaming()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }
                }
            }
            repeat(1) {
                supervisorScope {
                    try {
                        whipClient?.stopStreaming()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }
                }
            }
            repeat(1) {
                supervisorScope {
                    try {
                        nativeClient?.stopStreaming()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }
                }
            }
        }
        currentRemoteAccess = RemoteAccess.NO_BROADCAST
        streamingRepository.onDestroy()
    }

    /**
     * Reassigning through the setters is deliberate: currentVideoConfig and isProxyOn are saved
     * again, and every flow gets the reloaded values. After that, the proxy, audio and video
     * settings are pushed to each non-null client explicitly.
     */
    private fun initSettings() {
        defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, e ->
                Timber.tag(TAG).e(e)
            },
        ) {
            isLocalAudioEnable = userConfigManager.isLocalAudioEnabled
            isRemoteAudioEnable = userConfigManager.isRemoteAudioEnabled
            currentVideoConfig = videoConfigFor(userConfigManager.streamType)
            isProxyOn = userConfigManager.isProxyOn
            usingScreenShare = userConfigManager.isScreenShareEnabled
            // The type is set only when it differs. Calling setStreamType with the same type would
            // rebuild the video config and launch another settings update for nothing.
            if (userConfigManager.streamType != currentStreamType) {
                setStreamType(userConfigManager.streamType)
            }
            updateAvailableStreamSettings()
            WebRtcConfig.whipFallbackTier = userConfigManager.whipFallbackTier
            applyVideoConfigToClients(currentVideoConfig)
            agoraClient?.proxyEnable = isProxyOn
            whipClient?.proxyEnable = isProxyOn
            nativeClient?.proxyEnable = isProxyOn
            agoraClient?.enableLocalAudio(isLocalAudioEnable)
            whipClient?.enableLocalAudio(isLocalAudioEnable)
            nativeClient?.enableLocalAudio(isLocalAudioEnable)
            agoraClient?.enableRemoveAudio(isRemoteAudioEnable)
            whipClient?.enableRemoveAudio(isRemoteAudioEnable)
            nativeClient?.enableRemoveAudio(isRemoteAudioEnable)
        }
    }

    /**
     * Returns 0 when the stream is off or no start time is stored. For example, a start 90 500 ms
     * ago gives 90500 / 1000 = 90.
     */
    fun getCurrentStreamDurationSeconds(): Int =
        streamStartTime?.takeIf { isStreamOn }?.let { ((System.currentTimeMillis() - it) / 1000).toInt() } ?: 0

    /**
     * Returns false with no event when a stream is already on. Clearing the stop flag first keeps
     * an earlier stop from cancelling this new start. Exactly one of StreamStarted or StreamFailed
     * is emitted per attempt.
     */
    suspend fun startStream(): Boolean {
        if (isStreamOn) return false
        stopStreamIfInitGoing = false
        val success = getStreamDataAndStart()
        if (success) {
            streamStartTime = System.currentTimeMillis()
            eventsManager.provideEvent(
                AutoflyEvent.StreamStarted(
                    type = currentStreamType,
                    isScreenShare = usingScreenShare,
                    incidentIdPresent = incidentIdPresent,
                )
            )
        } else {
            eventsManager.provideEvent(
                AutoflyEvent.StreamFailed(
                    type = currentStreamType,
                    isScreenShare = usingScreenShare,
                    incidentIdPresent = incidentIdPresent,
                )
            )
        }
        return success
    }

    /**
     * getStreamDataAndStart also calls this, so an override runs on the internal stop paths too.
     */
    open fun stopStream() {
        stopStreamInternal()
    }

    private fun videoConfigFor(streamType: StreamType): AutoflyVideoConfig {
        val lsr = userConfigManager.localStreamResolution
        val lsfr = userConfigManager.localStreamFrameRate
        // Locally saved values win over the general stream settings. Without a local frame rate,
        // WHIP uses RATE_10 instead of the general rate. For example, WHIP with only a local
        // resolution gives that resolution, RATE_10, isResolutionExplicit true and isFrameRateExplicit
        // false.
        return AutoflyVideoConfig(
            resolution = lsr ?: userConfigManager.streamResolution,
            frameRate = lsfr ?: if (streamType == StreamType.RTC_STREAM_WHIP) {
                FrameRate.RATE_10
            } else {
                userConfigManager.streamFrameRate
            },
            isResolutionExplicit = lsr != null,
            isFrameRateExplicit = lsfr != null,
        )
    }

    /**
     * Goes through the currentVideoConfig setter, so the resolution is saved and applied to the
     * clients, and it is marked explicit.
     */
    fun setStreamResolution(resolution: Resolution) {
        currentVideoConfig = currentVideoConfig.copy(resolution = resolution, isResolutionExplicit = true)
    }

    fun setStreamFrameRate(frameRate: FrameRate) {
        currentVideoConfig = currentVideoConfig.copy(frameRate = frameRate, isFrameRateExplicit = true)
    }

    /**
     * The same config object is assigned to each non-null client.
     */
    private fun applyVideoConfigToClients(config: AutoflyVideoConfig) {
        agoraClient?.videoConfig = config
        whipClient?.videoConfig = config
        nativeClient?.videoConfig = config
    }

    /**
     * The setter persists the toggled value, and each non-null client then gets it as proxyEnable.
     */
    fun changeProxyState() {
        isProxyOn = !isProxyOn
        agoraClient?.proxyEnable = isProxyOn
        whipClient?.proxyEnable = isProxyOn
        nativeClient?.proxyEnable = isProxyOn
    }

    /**
     * Toggles, persists, and applies the value to each non-null client, in that order.
     */
    fun switchLocalAudioEnable() {
        isLocalAudioEnable = !isLocalAudioEnable
        streamingRepository.saveLocalAudioState(isLocalAudioEnable)
        agoraClient?.enableLocalAudio(isLocalAudioEnable)
        whipClient?.enableLocalAudio(isLocalAudioEnable)
        nativeClient?.enableLocalAudio(isLocalAudioEnable)
    }

    /**
     * Same pattern as local audio. The client method name enableRemoveAudio is used as it stands.
     */
    fun switchRemoteAudioEnable() {
        isRemoteAudioEnable = !isRemoteAudioEnable
        streamingRepository.saveRemoteAudioState(isRemoteAudioEnable)
        agoraClient?.enableRemoveAudio(isRemoteAudioEnable)
        whipClient?.enableRemoveAudio(isRemoteAudioEnable)
        nativeClient?.enableRemoveAudio(isRemoteAudioEnable)
    }

    /**
     * Does nothing unless a WHIP stream is on. Fresh stream data is fetched for each call, and a
     * null lookup quietly ends the coroutine. With deviceId d1 and token t, the URL is the WHIP
     * base followed by /d1-p2t/whep?token=t. The log line leaves out the token.
     */
    fun enablePushToTalk(enable: Boolean) {
        if (!isStreamOn || currentStreamType != StreamType.RTC_STREAM_WHIP) {
            Timber.tag("StreamManager").w("enablePushToTalk: Stream is not on or not RTC_STREAM_WHIP")
            return
        }
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, e ->
                Timber.tag(TAG).e(e)
            },
        ) {
            val startStreamData = getStreamData() ?: return@launch
            val whipUrl = "${whipStreamingUrl}/${startStreamData.deviceId}-p2t/whep?token=${startStreamData.token}"
            Timber.tag("StreamManager")
                .d("enablePushToTalk: url: ${whipStreamingUrl}/${startStreamData.deviceId}-p2t/whep, enable: $enable")
            whipClient?.enableIncomingPushToTalk(enable, whipUrl)
        }
    }

    /**
     * The intent is stored before starting so that the WHIP branch of publishStream can pass it to
     * the client.
     */
    suspend fun onScreenShareAccepted(intent: Intent? = null): Boolean {
        screenShareAcceptIntent = intent
        return startStream()
    }

    /**
     * Holds the device id and the publish token that getStreamData resolved for the current stream
     * type.
     */
    protected data class StartStreamData(
        val deviceId: String,
        val token: String,
    )

    /**
     * RTMP_STREAM and RTC_STREAM_NATIVE publish through nativeClient, RTC_STREAM through
     * agoraClient, and RTC_STREAM_WHIP through whipClient. DISABLED, a missing client or a missing
     * WHIP base URL yield false. A null result from safeLaunchWithRetry also becomes false.
     */
    protected open suspend fun publishStream(startStreamData: StartStreamData): Boolean = safeLaunchWithRetry {
        when (currentStreamType) {
            StreamType.RTMP_STREAM,
            StreamType.RTC_STREAM_NATIVE -> {
                val client = nativeClient ?: return@safeLaunchWithRetry false
                client.startStreaming(
                    currentStreamType,
                    startStreamData.deviceId,
                    0,
                    startStreamData.token,
                    usingScreenShare,
                )
            }
            StreamType.RTC_STREAM -> {
                val client = agoraClient ?: return@safeLaunchWithRetry false
                client.startStreaming(
                    currentStreamType,
                    startStreamData.deviceId,
                    0,
                    startStreamData.token,
                    usingScreenShare,
                )
            }
            StreamType.DISABLED -> {
                false
            }
            StreamType.RTC_STREAM_WHIP -> {
                if (whipStreamingUrl == null) {
                    false
                } else {
                    // With deviceId d1 and token t, this becomes the base URL followed by
                    // /d1/whip?token=t.
                    val whipUrl = "$whipStreamingUrl/${startStreamData.deviceId}/whip?token=${startStreamData.token}"
                    val client = whipClient ?: return@safeLaunchWithRetry false
                    // The WHIP endpoint already carries the stream id and token, so only the URL is passed.
                    client.startStreaming(
                        streamType = currentStreamType,
                        usingScreenShare = usingScreenShare,
                        whipUrl = whipUrl,
                        screenShareServiceData = screenShareAcceptIntent,
                    )
                }
            }
        }
    } ?: false

    /**
     * The steps run in order: resolve the data, check the stop flag, publish, count the stream and
     * mark it on, then check the flag again. A stop that lands after publishing stops the clients
     * and emits StreamStopped with duration 0, because streamStartTime is not set yet. startStream
     * then also emits StreamFailed.
     */
    private suspend fun getStreamDataAndStart(): Boolean {
        val streamData = getStreamData() ?: return false
        // A stop arrived during the lookup. Since no stream is on yet, stopStream only sets the
        // flag again and logs.
        if (stopStreamIfInitGoing) {
            stopStream()
            return false
        }
        val success = publishStream(streamData)
        Timber.tag(TAG).d("Starting stream success: $success")
        if (success) {
            streamsCountManager.onStreamStarted()
            isStreamOn = true
            // A stop requested while publishing found the stream not yet on, so it is applied now.
            if (stopStreamIfInitGoing) {
                stopStream()
                return false
            }
        } else {
            // A failed publish never set isStreamOn, so this stop only sets the flag and logs.
            stopStream()
        }
        return success
    }

    private suspend fun getStreamData(): StartStreamData? {
        // Each lookup runs in its own supervisor scope so a failure only leaves its value null.
        var deviceId: String? = null
        repeat(1) {
            supervisorScope {
                try {
                    deviceId = dataStoreRepository.cachedDeviceId()
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
            }
        }
        var userDetails: User? = null
        repeat(1) {
            supervisorScope {
                try {
                    userDetails = dataStoreRepository.cachedUser()
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e)
                }
            }
        }
        // WHIP uses the cached user's streamKey, RTMP_STREAM and DISABLED use an empty token, and
        // the other types ask the repository, with an empty id when deviceId is null. A null
        // device id or a null token makes the whole result null.
        val token: String? = when (currentStreamType) {
            StreamType.RTC_STREAM_WHIP -> userDetails?.streamKey
            StreamType.RTMP_STREAM, StreamType.DISABLED -> ""
            else -> streamingRepository.getStreamPublishToken(deviceId.orEmpty())
        }
        return if (deviceId != null && token != null) StartStreamData(deviceId!!, token) else null
    }

    /**
     * The flag is set before the on check, so a start still in progress sees the request even
     * though no stream is on yet. isStreamOn and the count change synchronously, while the clients
     * are stopped in a launched coroutine.
     */
    private fun stopStreamInternal() {
        stopStreamIfInitGoing = true
        if (!isStreamOn) {
            Timber.tag("StreamManager").d("Stream is already stopped")
            return
        }
        streamsCountManager.onStreamStopped()
        isStreamOn = false
        defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, e ->
                Timber.tag(TAG).e(e)
            },
        ) {
            repeat(1) {
                supervisorScope {
                    try {
                        agoraClient?.stopStreaming()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }
                }
            }
            repeat(1) {
                supervisorScope {
                    try {
                        whipClient?.stopStreaming()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }
                }
            }
            repeat(1) {
                supervisorScope {
                    try {
                        nativeClient?.stopStreaming()
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    }
                }
            }
        }
        // Computed before streamStartTime is cleared. For example, a start 125 400 ms earlier
        // reports 125 seconds.
        val durationSeconds = streamStartTime?.let { ((System.currentTimeMillis() - it) / 1000).toInt() } ?: 0
        eventsManager.provideEvent(
            AutoflyEvent.StreamStopped(
                type = currentStreamType,
                isScreenShare = usingScreenShare,
                durationSeconds = durationSeconds,
                incidentIdPresent = incidentIdPresent,
            )
        )
        streamStartTime = null
        incidentIdPresent = false
    }

    private fun updateAvailableStreamSettings() {
        // Reads currentStreamType when the coroutine runs, not when it is launched, so it reflects
        // the latest type set.
        defaultCoroutineScope.launch(defExpHandler) {
            // Native stream resolutions are offered only for these two appVersion values.
            val isNativeStreamsEnabled = StreamingConfig.appVersion == "djiv5" ||
                    StreamingConfig.appVersion == "autostart"
            val resolutionSupportedByStreamType = when (currentStreamType) {
                StreamType.RTC_STREAM -> Resolution.entries
                StreamType.RTC_STREAM_WHIP -> listOf(
                    Resolution.FULL_HD,
                    Resolution.HD,
                    Resolution.RES_480,
                    Resolution.RES_360,
                )

                StreamType.RTC_STREAM_NATIVE -> if (isNativeStreamsEnabled) {
                    listOf(
                        Resolution.FULL_HD,
                        Resolution.HD,
                        Resolution.RES_480,
                    )
                } else {
                    listOf()
                }

                else -> listOf()
            }
            // Only RTC_STREAM and RTC_STREAM_WHIP offer frame rates, and both offer every
            // FrameRate entry.
            val frameRateSupportedByStreamType = if (
                currentStreamType == StreamType.RTC_STREAM ||
                currentStreamType == StreamType.RTC_STREAM_WHIP
            ) {
                FrameRate.entries
            } else {
                listOf()
            }
            Timber.tag(TAG).d(
                "updateAvailableStreamSettings: " +
                        "resolutionsSupported: $resolutionSupportedByStreamType, " +
                        "frameRatesSupported: $frameRateSupportedByStreamType"
            )

            // Native can have a resolution list but no frame rates. Local audio is flagged only for
            // RTC.
            availableStreamSettings = AutoflyStreamAvailableSettings(
                availableStreamsTypes = companyStreamTypes(),
                videoResolutionsSupported = resolutionSupportedByStreamType,
                videoFrameRatesSupported = frameRateSupportedByStreamType,
                localAudioChangeSupported = when (currentStreamType) {
                    StreamType.RTC_STREAM -> true
                    else -> false
                },
                remoteAudioChangeSupported = when (currentStreamType) {
                    StreamType.RTC_STREAM,
                    StreamType.RTC_STREAM_WHIP,
                        -> true

                    else -> false
                },
            )
            // Every other type turns screen sharing off and persists that. For example, switching
            // to RTMP_STREAM clears usingScreenShare.
            if (currentStreamType != StreamType.RTC_STREAM &&
                currentStreamType != StreamType.RTC_STREAM_WHIP
            ) {
                setScreenShareMode(false)
            }
        }
    }

    /**
     * Frames are dropped while the stream is off or screen sharing is on. Only the agoraClient and
     * whipClient paths accept pushed frames; other types ignore them.
     */
    fun handleYuvFrame(yuvData: YuvData) {
        if (!isStreamOn || usingScreenShare) return

        when (currentStreamType) {
            StreamType.RTC_STREAM -> agoraClient?.pushFrame(yuvData)
            StreamType.RTC_STREAM_WHIP -> whipClient?.pushFrame(yuvData)
            else -> {}
        }
    }

    /**
     * Always persists, even when the value is unchanged.
     */
    fun setScreenShareMode(enable: Boolean) {
        usingScreenShare = enable
        streamingRepository.saveUsingScreenShare(enable)
    }

    /**
     * Prefers WHIP when the company supports it, and otherwise picks RTC_STREAM without checking
     * support. currentStreamType is assigned directly, so currentVideoConfig keeps its previous
     * frame rate and resolution.
     */
    fun forceScreenShareMode() {
        defaultCoroutineScope.launch(defExpHandler) {
            val supportedStreamTypes = companyStreamTypes()
            currentStreamType = when {
                supportedStreamTypes.contains(StreamType.RTC_STREAM_WHIP) -> StreamType.RTC_STREAM_WHIP
                else -> StreamType.RTC_STREAM
            }
            setScreenShareMode(true)
        }
    }

    /**
     * Unlike a plain type change, this also recomputes the video config for the new type. For
     * example, WHIP without a local frame rate gets RATE_10.
     */
    fun setStreamType(type: StreamType) {
        currentStreamType = type
        currentVideoConfig = videoConfigFor(type)
        updateAvailableStreamSettings()
    }

    /**
     * Passes the isUnleashWebRTCEnabled flag to companySupportedStreamTypes and returns its list.
     */
    private fun companyStreamTypes(): List<StreamType> {
        return companySupportedStreamTypes(userConfigManager.isUnleashWebRTCEnabled)
    }

    private companion object {
        /**
         * Shared tag for the logs. Some log calls pass the same text directly.
         */
        const val TAG = "StreamManager"
    }
}
