/*
 * Runs withVideoBandwidth on a two-section offer and compares the result line by line.
 */
package com.dorsalix.icarus.webrtc.peer

import org.junit.Assert.assertEquals
import org.junit.Test

/** The WHIP offer's bitrate ceiling goes into the video section only, replacing its old lines. */
class StreamPeerConnectionTest {
    @Test
    fun videoSectionGetsTheBandwidthLines() {
        val offer = listOf(
            "v=0", "o=- 1 2 IN IP4 127.0.0.1", "s=-",
            "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=mid:0",
            "m=video 9 UDP/TLS/RTP/SAVPF 96", "c=IN IP4 0.0.0.0", "b=AS:300", "a=mid:1",
        ).joinToString("\r\n", postfix = "\r\n")

        // Worked numbers: 1500 gives b=AS:1500 and b=TIAS:1500000, that is 1500 × 1000. Both lines
        // go after the video section's c= line, where b=AS:300 stood, and the audio section is
        // left as it was.
        val munged = StreamPeerConnection.withVideoBandwidth(offer, 1500)

        assertEquals(
            listOf(
                "v=0", "o=- 1 2 IN IP4 127.0.0.1", "s=-",
                "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=mid:0",
                "m=video 9 UDP/TLS/RTP/SAVPF 96", "c=IN IP4 0.0.0.0", "b=AS:1500", "b=TIAS:1500000", "a=mid:1",
            ).joinToString("\r\n", postfix = "\r\n"),
            munged,
        )
    }
}
