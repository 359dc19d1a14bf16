/*
 * Sends an ICE candidate through the session manager's whipClient, suspending until that call
 * returns.
 */
package com.dorsalix.icarus.webrtc.sessions

import org.webrtc.IceCandidate

suspend fun sendCustomIceCandidate(self: WebRtcSessionManagerImpl, candidate: IceCandidate) {
    self.whipClient.sendIceCandidate(candidate)
}
