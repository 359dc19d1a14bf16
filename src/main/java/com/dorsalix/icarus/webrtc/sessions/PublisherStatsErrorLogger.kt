/*
 * Logs a failure raised while collecting publisher stats as an error under the WebRtcPrivateClient
 * tag, with the throwable attached.
 */
package com.dorsalix.icarus.webrtc.sessions

import kotlinx.coroutines.flow.FlowCollector

import org.webrtc.RTCStatsReport

import timber.log.Timber

internal class PublisherStatsErrorLogger {

    suspend fun log(collector: FlowCollector<in RTCStatsReport>, e: Throwable) {
        Timber.tag("WebRtcPrivateClient").e(e, "[startStreaming] Error collecting publisher stats")
    }
}
