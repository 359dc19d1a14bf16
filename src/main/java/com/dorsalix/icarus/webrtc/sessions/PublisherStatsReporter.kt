/*
 * Hands each non-null publisher stats report to the session manager, first for parsing into
 * publisher stats, then for probe handling.
 */
package com.dorsalix.icarus.webrtc.sessions

import org.webrtc.RTCStatsReport

internal class PublisherStatsReporter(private val impl: WebRtcSessionManagerImpl) {

    suspend fun report(report: RTCStatsReport?) {
        report?.let {
            impl.parseAndUpdatePublisherStats(it)
            impl.onProbeStats(it)
        }
    }
}
