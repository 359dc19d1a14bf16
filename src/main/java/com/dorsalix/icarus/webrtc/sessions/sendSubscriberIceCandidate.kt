/*
 * Sends an ICE candidate through the session manager's whepClient, suspending until that call
 * returns.
 */
package com.dorsalix.icarus.webrtc.sessions

import org.webrtc.IceCandidate

suspend fun sendSubscriberIceCandidate(self: WebRtcSessionManagerImpl, candidate: IceCandidate) {
    self.whepClient.sendIceCandidate(candidate)
}
