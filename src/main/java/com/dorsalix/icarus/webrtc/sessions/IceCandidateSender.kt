/*
 * Forwards one ICE candidate to the session manager's whipClient, suspending until
 * sendIceCandidate returns.
 */
package com.dorsalix.icarus.webrtc.sessions

import org.webrtc.IceCandidate

internal class IceCandidateSender(private val impl: WebRtcSessionManagerImpl, private val iceCandidate: IceCandidate) {

    suspend fun send() {
        val whipClient = impl.whipClient
        whipClient.sendIceCandidate(iceCandidate)
    }
}
