package com.dorsalix.icarus.webrtc

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import timber.log.Timber

/**
 * WHIP signalling (RFC 9725): the SDP offer is POSTed to the endpoint, the answer comes back with
 * the session's resource URL in Location; local ICE candidates are trickled to that resource
 * with PATCH (application/trickle-ice-sdpfrag) and the session ends with DELETE.
 *
 * Candidates found before the resource URL is known are held and sent once the answer arrives.
 */
open class WhipClient(
    private val httpClient: OkHttpClient = OkHttpClient(),
) {
    private val lock = Mutex()
    private var resourceUrl: String? = null
    private var iceUfrag: String? = null
    private var icePwd: String? = null
    private val pendingCandidates = mutableListOf<IceCandidate>()

    /** Sends [offer] to [url] and returns the server's answer. */
    suspend fun sendOffer(url: String, offer: SessionDescription): SessionDescription {
        lock.withLock {
            resourceUrl = null
            iceUfrag = sdpAttribute(offer.description, "ice-ufrag")
            icePwd = sdpAttribute(offer.description, "ice-pwd")
        }
        val request = Request.Builder()
            .url(url)
            .post(offer.description.toByteArray().toRequestBody(SDP))
            .build()
        val (answer, location) = withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("${this@WhipClient.javaClass.simpleName} offer failed: HTTP ${response.code}")
                }
                response.body.string() to response.header("Location")
            }
        }
        val pending = lock.withLock {
            resourceUrl = location?.let { url.toHttpUrl().resolve(it)?.toString() }
            pendingCandidates.toList().also { pendingCandidates.clear() }
        }
        pending.forEach {
            try {
                patchCandidate(it)
            } catch (e: IOException) {
                Timber.tag(TAG).w(e, "[sendOffer] held candidate not sent")
            }
        }
        return SessionDescription(SessionDescription.Type.ANSWER, answer)
    }

    /** Trickles one local candidate, or holds it until the session's resource URL is known. */
    suspend fun sendIceCandidate(candidate: IceCandidate) {
        val ready = lock.withLock {
            (resourceUrl != null).also { if (!it) pendingCandidates += candidate }
        }
        if (ready) patchCandidate(candidate)
    }

    /** Ends the session on the server (DELETE of its resource) and forgets it. */
    suspend fun disconnect() {
        val url = lock.withLock {
            pendingCandidates.clear()
            resourceUrl.also { resourceUrl = null }
        } ?: return
        withContext(Dispatchers.IO) {
            httpClient.newCall(Request.Builder().url(url).delete().build()).execute().close()
        }
    }

    private suspend fun patchCandidate(candidate: IceCandidate) {
        val (url, fragment) = lock.withLock {
            resourceUrl to sdpFragment(iceUfrag, icePwd, candidate)
        }
        if (url == null) return
        withContext(Dispatchers.IO) {
            httpClient.newCall(
                Request.Builder().url(url).patch(fragment.toByteArray().toRequestBody(TRICKLE_ICE)).build()
            ).execute().use { response ->
                if (!response.isSuccessful) {
                    Timber.tag(TAG).w("[sendIceCandidate] HTTP ${response.code}")
                }
            }
        }
    }

    companion object {
        private const val TAG = "WhipClient"
        // Sent as bytes, so OkHttp adds no charset: servers compare the bare content type.
        private val SDP = "application/sdp".toMediaType()
        private val TRICKLE_ICE = "application/trickle-ice-sdpfrag".toMediaType()

        /** The value of the first a=[name] line, or null. */
        internal fun sdpAttribute(sdp: String, name: String): String? =
            sdp.lineSequence()
                .map { it.trim() }
                .firstOrNull { it.startsWith("a=$name:") }
                ?.substringAfter(':')

        /** The trickle-ice-sdpfrag body carrying one candidate of the media section it belongs to. */
        internal fun sdpFragment(ufrag: String?, pwd: String?, candidate: IceCandidate): String =
            buildString {
                ufrag?.let { append("a=ice-ufrag:$it\r\n") }
                pwd?.let { append("a=ice-pwd:$it\r\n") }
                append("m=audio 9 RTP/AVP 0\r\n")
                append("a=mid:${candidate.sdpMid}\r\n")
                append("a=${candidate.sdp}\r\n")
            }
    }
}
