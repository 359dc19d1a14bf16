/*
 * Declares the streaming contract. Callers start a stream of a given StreamType with an optional
 * channel, uid, token, WHIP URL or screen-share data, push YuvData frames while it runs, and then
 * stop it. Stats and audio profiles are exposed both as current values and as Flows, and a denied
 * screen share arrives as a Flow event. Audio and proxy switches are mutable properties.
 */
package com.dorsalix.icarus.core_common

import android.content.Intent
import com.dorsalix.icarus.core_models.local.AudioProfile
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import kotlinx.coroutines.flow.Flow

/**
 * Contract for video/audio stream output.
 *
 * Video input: push per-frame YUV via [pushFrame].
 */
interface StreamClient {
    val isStreaming: Boolean

    var videoConfig: AutoflyVideoConfig

    /** Current stream stats and their updates. */
    val streamStats: StreamStats?
    val streamStatsFlow: Flow<StreamStats?>

    /** Available audio profiles. */
    val audioProfiles: List<AudioProfile>
    val audioProfilesFlow: Flow<List<AudioProfile>>

    /** Emitted when screen sharing is denied. */
    val onScreenShareDenied: Flow<Unit>

    /**
     * Only streamType is required; every other argument defaults to null or false.
     */
    suspend fun startStreaming(
        streamType: StreamType,
        channel: String? = null,
        uid: Int? = null,
        token: String? = null,
        usingScreenShare: Boolean = false,
        whipUrl: String? = null,
        screenShareServiceData: Intent? = null
    ): Boolean
    suspend fun stopStreaming()

    fun pushFrame(yuvData: YuvData)

    fun enableRemoveAudio(enabled: Boolean)
    fun enableLocalAudio(enabled: Boolean)
    suspend fun enableIncomingPushToTalk(enabled: Boolean, url: String? = null)

    var isLocalAudioEnable: Boolean
    var isRemoteAudioEnable: Boolean
    var proxyEnable: Boolean
}
