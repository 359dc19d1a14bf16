/*
 * Feeds a non-null publisher stats report first to stats parsing, then to probe handling; null
 * reports are ignored.
 */
package com.dorsalix.icarus.webrtc.sessions

import org.webrtc.RTCStatsReport

suspend fun handlePublisherStats(self: WebRtcSessionManagerImpl, report: RTCStatsReport?) {
    if (report != null) {
        self.parseAndUpdatePublisherStats(report)
        self.onProbeStats(report)
    }
}
