/*
 * Adapts the DJI SDK v5 live-stream manager to the app's StreamClient interface for RTMP and Agora
 * streams. startStreaming maps the stream type and checks its arguments, then startDJIStream, on
 * the main thread, registers the status listener, writes the SDK settings (also saved to DJI
 * shared preferences), sets the camera and suspends until the SDK's start callback reports success
 * or failure. The listener owns the streaming flag and the stats, and set_streamStats keeps the
 * stats field and its state flow in step. stopStreaming tears down through the SDK and resets that
 * state, while the audio, screen-share, push-to-talk and frame-push members do no work.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.content.Intent
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AudioProfile
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.StreamData
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.V5CompletionCallback
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.datacenter.livestream.LiveStreamSettings
import dji.v5.manager.datacenter.livestream.LiveStreamStatus
import dji.v5.manager.datacenter.livestream.LiveStreamStatusListener
import dji.v5.manager.datacenter.livestream.LiveStreamType
import dji.v5.manager.datacenter.livestream.LiveVideoBitrateMode
import dji.v5.manager.datacenter.livestream.settings.AgoraSettings
import dji.v5.manager.datacenter.livestream.settings.RtmpSettings
import dji.v5.manager.interfaces.ILiveStreamManager
import dji.v5.utils.common.ContextUtil
import dji.v5.utils.common.DjiSharedPreferencesManager
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * streamUrl is used only as the prefix of the RTMP URL, and videoManagerV5 supplies the camera
 * index given to the SDK.
 */
class StreamClientV5(
  private val streamUrl: String,
  private val dataStoreRepository: DataStoreRepository,
  private val videoManagerV5: VideoManagerV5
) : BaseManager(), StreamClient {

  /**
   * Written only by the status listener and stopStreaming, so it reflects the SDK's last reported
   * state.
   */
  private var _isStreaming = false
  override val isStreaming: Boolean
    get() = _isStreaming

  override var isLocalAudioEnable: Boolean = false
  override var isRemoteAudioEnable: Boolean = false

  private var _streamStats: StreamStats = StreamStats()
  /**
   * Every stats change goes through here so streamStats and streamStatsFlow never disagree; the
   * flow starts from the same default StreamStats.
   */
  private fun set_streamStats(value: StreamStats) {
    _streamStats = value
    _streamStatsFlow.update { value }
  }

  // public getter using private values
  override val streamStats: StreamStats
    get() = _streamStats
  override val audioProfiles: List<AudioProfile>
    get() = listOf()

  // On Screen Share Denied is not applicable to DJI Stream Client.
  override val onScreenShareDenied: Flow<Unit>
    get() = flowOf()

  // MutableStateFlow
  private val _streamStatsFlow: MutableStateFlow<StreamStats> = MutableStateFlow(_streamStats)

  // public val using private values
  override val streamStatsFlow: Flow<StreamStats>
    get() = _streamStatsFlow.asStateFlow()

  override val audioProfilesFlow: Flow<List<AudioProfile>>
    get() = flowOf()

  override var videoConfig: AutoflyVideoConfig = AutoflyVideoConfig()

  /**
   * Taken once from the SDK singleton when the client is built, and reused for every start and
   * stop.
   */
  private val streamManager: ILiveStreamManager = MediaDataCenter.getInstance().liveStreamManager

  /**
   * Registered in startDJIStream before the stream starts and removed in stopStreaming, so it sees
   * status changes made during start-up.
   */
  internal val liveStreamStatusListener = object : LiveStreamStatusListener {
    override fun onLiveStreamStatusUpdate(status: LiveStreamStatus?) {
      // A null status counts as not streaming and publishes stats with null video bitrate and fps.
      _isStreaming = status?.isStreaming ?: false
      set_streamStats(
        StreamStats(
          txVideoKBitRate = status?.vbps,
          fps = status?.fps
        )
      )
    }

    // A null error is ignored, and a non-null one is only logged; streaming state and stats are
    // left as they were.
    override fun onError(error: IDJIError?) {
      error?.let {
        Timber.tag(TAG)
          .e("listener code = ${it.errorCode()}; type = ${it.errorType()}; description = ${it.description()}; hint = ${it.hint()}")
      }
    }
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
    // For example, RTMP_STREAM becomes RTMP and RTC_STREAM_NATIVE becomes AGORA; any other type
    // returns false before the SDK is touched.
    val liveType = when (streamType) {
      StreamType.RTMP_STREAM -> LiveStreamType.RTMP
      StreamType.RTC_STREAM_NATIVE -> LiveStreamType.AGORA
      else -> null
    } ?: return false
    // Channel and token must be non-null for both stream types, even though the RTMP path never
    // reads them; a null uid becomes the text "null".
    val streamData = StreamData(
      channel ?: return false,
      token ?: return false,
      uid.toString()
    )
    return startDJIStream(liveType, streamData)
  }

  /**
   * The SDK is called only if the listener last reported streaming; the stop result is ignored,
   * and stats and the flag are reset in every case.
   */
  override suspend fun stopStreaming() {
    if (isStreaming) {
      streamManager.removeLiveStreamStatusListener(liveStreamStatusListener)
      streamManager.stopStream(V5CompletionCallback { })
    }
    set_streamStats(StreamStats())
    _isStreaming = false
  }

  override suspend fun enableIncomingPushToTalk(enabled: Boolean, url: String?) {}

  private suspend fun startDJIStream(type: LiveStreamType, streamData: StreamData): Boolean {
    // All SDK configuration and the start call run on the main dispatcher; the caller's context
    // resumes once the Boolean is ready.
    return withContext(Dispatchers.Main) {
      // only Agora and RTMP streams are supported
      if (type != LiveStreamType.AGORA && type != LiveStreamType.RTMP) return@withContext false

      streamManager.addLiveStreamStatusListener(liveStreamStatusListener)

      if (type == LiveStreamType.AGORA) {
        setAgoraConfig(streamData.id, streamData.token, streamData.uid)
      } else {
        // If the RTMP URL cannot be built, start fails with false and no settings are written.
        setRTMPConfig(getRtmpStreamingUrl() ?: return@withContext false)
      }

      // The camera index is set again after the settings are written, so the stream uses the
      // camera current at start time.
      streamManager.setCameraIndex(videoManagerV5.currentCamera)

      // Suspends until exactly one of the callbacks resumes it; the isActive checks stop a
      // callback that arrives after cancellation from resuming it.
      suspendCancellableCoroutine<Boolean> { continuation ->
        streamManager.startStream(object : CommonCallbacks.CompletionCallback {
          override fun onSuccess() {
            Timber.tag(TAG).i("Started ${type.name} stream")
            if (continuation.isActive) {
              continuation.resume(true)
            }
          }

          override fun onFailure(error: IDJIError) {
            Timber.tag(TAG)
              .i("Error starting ${type.name} stream: code ${error.errorCode()}; type ${error.errorType()}; description ${error.description()}; hint ${error.hint()}")
            if (continuation.isActive) {
              continuation.resume(false)
            }
          }
        })
      }
    }
  }

  companion object {
    internal const val TAG = "StreamClientV5"
    private const val RTMP_KEY = "livestream-rtmp"
    private const val AGORA_KEY = "livestream-agora"
  }

  override fun enableLocalAudio(enabled: Boolean) {
    // Do nothing
  }

  override fun enableRemoveAudio(enabled: Boolean) {
    // Do nothing
  }

  override var proxyEnable: Boolean = false

  override fun pushFrame(yuvData: YuvData) {
  }

  internal fun setRTMPConfig(rtmpUrl: String) {
    val rtmpSettings = RtmpSettings.Builder()
      .setUrl(rtmpUrl)
      .build()

    val livestreamSettings = LiveStreamSettings.Builder()
      .setLiveStreamType(LiveStreamType.RTMP)
      .setRtmpSettings(rtmpSettings)
      .build()

    DjiSharedPreferencesManager.putString(ContextUtil.getContext(), RTMP_KEY, rtmpUrl)

    setLiveStreamConfig(livestreamSettings)
  }

  internal fun setAgoraConfig(channelId: String, token: String, uid: String) {
    val agoraSettings = AgoraSettings.Builder()
      .setChannelId(channelId)
      .setToken(token)
      .setUid(uid)
      .setEnableSafety(false)
      .build()

    val livestreamSettings = LiveStreamSettings.Builder()
      .setLiveStreamType(LiveStreamType.AGORA)
      .setAgoraSettings(agoraSettings)
      .build()

    // Joins the three values with "^_^", so channel "c", token "t" and uid "7" are saved as
    // "c^_^t^_^7".
    val config = channelId + "^_^" + token + "^_^" + uid
    DjiSharedPreferencesManager.putString(ContextUtil.getContext(), AGORA_KEY, config)

    setLiveStreamConfig(livestreamSettings)
  }

  /**
   * Applies the camera index and automatic bitrate before assigning the settings object to the
   * manager.
   */
  private fun setLiveStreamConfig(liveStreamSettings: LiveStreamSettings) {
    streamManager.setCameraIndex(videoManagerV5.currentCamera)
    streamManager.setLiveVideoBitrateMode(LiveVideoBitrateMode.AUTO)
    streamManager.liveStreamSettings = liveStreamSettings
  }

  /**
   * With streamUrl "S/", device id "D" and token "T", this returns "S/D?token=T&isAutofly=true";
   * any Throwable from the repository yields null, which makes startDJIStream return false.
   */
  internal suspend fun getRtmpStreamingUrl(): String? {
    try {
      val userToken = dataStoreRepository.getString("user_token")
      val deviceId = dataStoreRepository.cachedDeviceId()
      return "$streamUrl$deviceId?token=$userToken&isAutofly=true"
    } catch (e: Throwable) {
      return null
    }
  }
}
