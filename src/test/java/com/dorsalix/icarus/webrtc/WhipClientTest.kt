/*
 * Drives WhipClient through an OkHttp client whose interceptor records each request as a Call and
 * answers it itself, so nothing reaches the network. One test checks the order POST offer, PATCH
 * with the held candidate, DELETE, then a silent second disconnect. The other puts a PATCH-failing
 * interceptor ahead of the recorder and checks that the answer still comes back.
 */
package com.dorsalix.icarus.webrtc

import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * WHIP signalling against a recording server: offer, answer and session resource, trickled
 * candidates (held until the resource is known) and the closing DELETE.
 */
class WhipClientTest {
    private data class Call(val method: String, val url: String, val contentType: String?, val body: String)

    private val calls = mutableListOf<Call>()
    /**
     * The lambda never calls proceed: POST gets 201 with a relative Location and an SDP answer,
     * and every other method gets 204 with an empty body.
     */
    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        /**
         * Copies the request body into a Buffer as UTF-8 text; a request without a body, such as
         * DELETE, records an empty string.
         */
        val body = Buffer().also { request.body?.writeTo(it) }.readUtf8()
        calls += Call(request.method, request.url.toString(), request.body?.contentType()?.toString(), body)
        /**
         * Response.Builder.build rejects a null message, hence the empty one.
         */
        val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).message("")
        if (request.method == "POST") {
            response.code(201).header("Location", "/session/abc")
                .body("v=0\r\nanswer\r\n".toResponseBody("application/sdp".toMediaType()))
        } else {
            response.code(204).body("".toResponseBody(null))
        }.build()
    }.build()

    private val offer = SessionDescription(
        SessionDescription.Type.OFFER,
        "v=0\r\na=ice-ufrag:uf1\r\na=ice-pwd:pw1\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n",
    )

    @Test
    fun offerAnswerTrickleAndClose() = runBlocking {
        val client = WhipClient(http)
        val early = IceCandidate("0", 0, "candidate:1 1 udp 2122260223 192.0.2.1 50000 typ host")
        client.sendIceCandidate(early)
        assertTrue("a candidate is held until the resource is known", calls.isEmpty())

        val answer = client.sendOffer("http://stream.test/dev/whip?token=t", offer)

        assertEquals(SessionDescription.Type.ANSWER, answer.type)
        assertEquals("v=0\r\nanswer\r\n", answer.description)
        val post = calls[0]
        assertEquals("POST", post.method)
        assertEquals("application/sdp", post.contentType)
        assertEquals(offer.description, post.body)
        val patch = calls[1]
        assertEquals("PATCH", patch.method)
        // The relative Location "/session/abc" resolves against the offer URL's host, dropping its
        // path and token query.
        assertEquals("http://stream.test/session/abc", patch.url)
        assertEquals("application/trickle-ice-sdpfrag", patch.contentType)
        // The trickle fragment copies ice-ufrag and ice-pwd from the offer, then adds an m=audio
        // line, a=mid:0, and a= plus the candidate's sdp, each line ending in CRLF.
        assertEquals(
            "a=ice-ufrag:uf1\r\na=ice-pwd:pw1\r\nm=audio 9 RTP/AVP 0\r\na=mid:0\r\na=${early.sdp}\r\n",
            patch.body,
        )

        client.disconnect()
        assertEquals(Call("DELETE", "http://stream.test/session/abc", null, ""), calls[2])
        client.disconnect()
        assertEquals("a second disconnect sends nothing", 3, calls.size)
    }

    @Test
    fun aHeldCandidateThatFailsToSendDoesNotLoseTheAnswer() = runBlocking {
        // Ahead of the recording server: the trickle PATCH fails on the network.
        val failingPatch = http.newBuilder().apply {
            // Index 0 runs this interceptor before the recording one, so a PATCH throws
            // IOException before it is recorded, while the POST passes on to be answered.
            interceptors().add(0, Interceptor { chain ->
                if (chain.request().method == "PATCH") throw IOException("connection reset")
                chain.proceed(chain.request())
            })
        }.build()
        val client = WhipClient(failingPatch)
        client.sendIceCandidate(IceCandidate("0", 0, "candidate:1 1 udp 2122260223 192.0.2.1 50000 typ host"))

        val answer = client.sendOffer("http://stream.test/dev/whip?token=t", offer)

        assertEquals("v=0\r\nanswer\r\n", answer.description)
    }
}
