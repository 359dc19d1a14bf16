/*
 * Passes a non-null subscriber stats report to the session manager's parser; null reports are
 * dropped.
 */
package com.dorsalix.icarus.webrtc.sessions

import org.webrtc.RTCStatsReport

fun handleSubscriberStats(self: WebRtcSessionManagerImpl, report: RTCStatsReport?) {
    if (report != null) {
        self.parseAndUpdateSubscriberStats(report)
    }
}
