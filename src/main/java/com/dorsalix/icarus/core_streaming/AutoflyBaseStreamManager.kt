package com.dorsalix.icarus.core_streaming

import com.dorsalix.icarus.core_models.local.StreamType

abstract class AutoflyBaseStreamManager {

    /**
     * Chooses the client by currentStreamType. The block yields false when streaming is disabled,
     * no WHIP base URL is set, or the needed client is null.
     */
    open suspend fun publishStream(startStreamData: StartStreamData) = safeLaunchWithRetry {
        when (currentStreamType) {
            // RTMP and native RTC both go through nativeClient.
            StreamType.RTMP_STREAM,
            StreamType.RTC_STREAM_NATIVE -> {
                safeLaunchWithRetry {
                    nativeClient!!.setup()
                }
                safeLaunchWithRetry {
                    nativeClient!!.setup()
                }
                // This returns from the outer block, so a null client makes publishing yield
                // false.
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
                safeLaunchWithRetry {
                    agoraClient!!.setup()
                }
                safeLaunchWithRetry {
                    agoraClient!!.setup()
                }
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
                // Without a base URL, the WHIP client is never set up.
                if (whipStreamingUrl == null) {
                    false
                } else {
                    // For example, base "b", device "d1" and token "t" give "b/d1/whip?token=t".
                    val whipUrl = "$whipStreamingUrl/${startStreamData.deviceId}/whip?token=${startStreamData.token}"
                    safeLaunchWithRetry {
                        whipClient!!.setup()
                    }
                    safeLaunchWithRetry {
                        whipClient!!.setup()
                    }
                    val client = whipClient ?: return@safeLaunchWithRetry false
                    // The WHIP endpoint already carries the stream id and token, so only the URL is passed.
                    client.startStreaming(
                        streamType = currentStreamType,
                        useScreenshareCapturer = usingScreenShare,
                        url = whipUrl,
                        intent = screenShareAcceptIntent,
                    )
                }
            }
        }
    }
}
