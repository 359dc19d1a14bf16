/*
 * Stores streaming preferences through UserConfigManager and fetches a publish token for a channel
 * from the API. Each save method launches a fire-and-forget coroutine on ioCoroutineScope from
 * BaseManager, with an empty exception handler so a failed write is dropped. Only the token fetch
 * suspends its caller until the request ends.
 */
package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent

class StreamingRepository(
    private val userConfigManager: UserConfigManager
) : BaseManager() {

    /**
     * Resolved from Koin on every access rather than cached in a field.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    fun onDestroy() {
        cancelScopes()
    }

    suspend fun getStreamPublishToken(channel: String): String? {
        var token: String? = null

        // A failed request leaves the token null instead of propagating
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ ->
                token = null
            }) {
                token = apiInterface.getAgoraTokenForPublication(channel)
            }.join()
        }

        return token
    }

    fun saveLocalAudioState(isEnable: Boolean) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Stored as a muted flag, so enabling audio saves false.
            userConfigManager.updateLocalAudioMuted(!isEnable)
        }
    }

    fun saveRemoteAudioState(isEnable: Boolean) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            userConfigManager.updateRemoteAudioMuted(!isEnable)
        }
    }

    /**
     * Returns the launched Job, unlike the audio savers, which return Unit.
     */
    fun saveStreamTypeState(streamType: StreamType) = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, _ -> }
    ) {
        userConfigManager.updateStreamType(streamType)
    }

    fun saveVideoConfig(config: AutoflyVideoConfig) = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, _ -> }
    ) {
        // A resolution or frame rate that is not explicit is saved as null.
        userConfigManager.updateVideoConfig(
            if (config.isResolutionExplicit) config.resolution else null,
            if (config.isFrameRateExplicit) config.frameRate else null
        )
    }

    fun saveProxyState(isProxyOn: Boolean) = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, _ -> }
    ) {
        userConfigManager.updateProxyOn(isProxyOn)
    }

    fun saveUsingScreenShare(toSet: Boolean) = ioCoroutineScope.launch(
        CoroutineExceptionHandler { _, _ -> }
    ) {
        userConfigManager.updateScreenShare(toSet)
    }
}
