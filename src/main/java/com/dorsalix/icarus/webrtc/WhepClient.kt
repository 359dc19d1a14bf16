package com.dorsalix.icarus.webrtc

import org.webrtc.SessionDescription

/**
 * WHEP signalling (receive side): the same exchange as WHIP, with the offer of a receive-only
 * connection.
 */
class WhepClient : WhipClient() {

    /** Sends the receive-only [offer] to [url] and returns the server's answer. */
    suspend fun getAnswer(url: String, offer: SessionDescription): SessionDescription =
        sendOffer(url, offer)
}
