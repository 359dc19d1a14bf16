/*
 * Stand-in for the WHIP/WHEP streaming server (named in the project README), the one the app reaches
 * through the setting autofly.whip.url; the real server can't be had here. It does the signalling of
 * RFC 9725 (WHIP) and of WHEP, its playing counterpart, and relays no media.
 *
 * Paths under /whip/ of the backend stand-in:
 *   POST {stream}/whip?token=K  publishes the stream {stream} (the app's device id),
 *   POST {stream}/whep?token=K  plays it (push-to-talk plays "{device}-p2t", which the operator publishes);
 * the body is an SDP offer (application/sdp) and the answer (201) is built from it: one section per
 * offered one, the first offered codec, the direction turned round, the server's ICE credentials and
 * candidate; Location names the session, /whip/session/{id}.
 *   PATCH on the Location takes trickled candidates (application/trickle-ice-sdpfrag): 204.
 *   DELETE on the Location ends the session: 200.
 * The token must be a user's stream key (users[].streamKey of the data file), else 401; playing needs
 * the stream published, else 404.
 */
package com.dorsalix.backend

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object WhipServer {
    /** One publishing (WHIP) or playing (WHEP) session: the offer, the answer and the candidates trickled to it. */
    class Session(val id: String, val stream: String, val publishing: Boolean, val user: String, val offer: String, val answer: String) {
        val candidates: MutableList<String> = CopyOnWriteArrayList()
    }

    /** The open sessions, oldest first. */
    val sessions: MutableList<Session> = CopyOnWriteArrayList()

    /** The UDP port the answers give as the server's candidate: a socket bound while the server runs. */
    private var socket: DatagramSocket? = null
    private val fingerprint = MessageDigest.getInstance("SHA-256").digest(UUID.randomUUID().toString().toByteArray())
        .joinToString(":") { "%02X".format(it) }

    /** The handler of /whip/ for a backend started from [dataFile]; it starts with no sessions. */
    @Synchronized
    fun handler(dataFile: File): HttpHandler {
        sessions.clear()
        socket?.close()
        socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
        val keys = JsonParser.parseString(dataFile.readText()).asJsonObject.getAsJsonArray("users")
            ?.map { it.asJsonObject }?.mapNotNull { u -> u.get("streamKey")?.asString?.let { it to u.get("id").asString } }?.toMap()
            ?: emptyMap()
        return HttpHandler { exchange -> exchange.use { answer(it, keys) } }
    }

    private fun answer(exchange: HttpExchange, keys: Map<String, String>) {
        val path = exchange.requestURI.rawPath.removePrefix("/whip/").split("/").map { URLDecoder.decode(it, Charsets.UTF_8) }
        val token = exchange.requestURI.rawQuery?.split("&")?.find { it.startsWith("token=") }
            ?.let { URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }
        val type = exchange.requestHeaders.getFirst("Content-Type")?.substringBefore(";")?.trim()
        val body = exchange.requestBody.readBytes().decodeToString()
        val method = exchange.requestMethod
        val session = if (path.size == 2 && path[0] == "session") sessions.find { it.id == path[1] } else null
        when {
            method == "POST" && path.size == 2 && path[1] in setOf("whip", "whep") -> {
                val user = keys[token] ?: return send(exchange, 401, "Unknown stream key")
                if (type != "application/sdp") return send(exchange, 415, "Expected application/sdp")
                val publishing = path[1] == "whip"
                val published = sessions.lastOrNull { it.publishing && it.stream == path[0] }
                if (!publishing && published == null) return send(exchange, 404, "Stream ${path[0]} is not published")
                if (!body.startsWith("v=0")) return send(exchange, 400, "Expected an SDP offer")
                val id = UUID.randomUUID().toString()
                val sdp = answerSdp(body, id, published?.offer)
                sessions += Session(id, path[0], publishing, user, body, sdp)
                exchange.responseHeaders.add("Location", "/whip/session/$id")
                send(exchange, 201, sdp, "application/sdp")
            }
            session == null -> send(exchange, 404, "No session ${exchange.requestURI.rawPath}")
            method == "PATCH" -> {
                if (type != "application/trickle-ice-sdpfrag") return send(exchange, 415, "Expected application/trickle-ice-sdpfrag")
                session.candidates += body.lines().filter { it.startsWith("a=candidate:") }.map { it.removePrefix("a=").trim() }
                send(exchange, 204, "")
            }
            method == "DELETE" -> {
                sessions.remove(session)
                send(exchange, 200, "")
            }
            else -> send(exchange, 405, "$method is not allowed here")
        }
    }

    /**
     * The answer to [offer]: each of its media sections answered in order with its first codec. A
     * publisher's sending sections are received; a player's receiving sections are sent when the
     * publisher's offer [published] carries that kind of media. Other sections are inactive.
     */
    private fun answerSdp(offer: String, id: String, published: String?): String {
        val sections = offer.split(Regex("\r?\n(?=m=)")).map { it.lines().map(String::trim).filter(String::isNotEmpty) }
        val media = sections.drop(1)
        val mids = media.map { section -> section.find { it.startsWith("a=mid:") }?.substringAfter(":") ?: "" }
        val sentKinds = published?.lines()?.filter { it.startsWith("m=") }?.map { it.substring(2).substringBefore(" ") }.orEmpty()
        val port = socket?.localPort ?: 9
        return buildString {
            append("v=0\r\no=- ${id.hashCode().toUInt()} 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
            append("a=group:BUNDLE ${mids.joinToString(" ")}\r\na=ice-lite\r\n")
            media.forEachIndexed { i, section ->
                val m = section[0].removePrefix("m=").split(" ")
                val codec = m.getOrNull(3)
                val direction = section.find { it in DIRECTIONS } ?: "a=sendrecv"
                val answered = when {
                    published == null && direction != "a=recvonly" && direction != "a=inactive" -> "a=recvonly"
                    published != null && direction != "a=sendonly" && direction != "a=inactive" && m[0] in sentKinds -> "a=sendonly"
                    else -> "a=inactive"
                }
                append("m=${m[0]} 9 ${m.getOrNull(2) ?: "UDP/TLS/RTP/SAVPF"} ${codec ?: 0}\r\nc=IN IP4 0.0.0.0\r\n")
                append("a=mid:${mids[i]}\r\na=ice-ufrag:${id.take(8)}\r\na=ice-pwd:${id.replace("-", "")}\r\n")
                append("a=fingerprint:sha-256 $fingerprint\r\na=setup:passive\r\n$answered\r\na=rtcp-mux\r\n")
                section.filter { it.startsWith("a=rtpmap:$codec ") || it.startsWith("a=fmtp:$codec ") }.forEach { append("$it\r\n") }
                if (answered == "a=sendonly") append("a=msid:$id ${m[0]}-$id\r\na=ssrc:${1000 + i} cname:$id\r\n")
                append("a=candidate:1 1 udp 2130706431 127.0.0.1 $port typ host\r\na=end-of-candidates\r\n")
            }
        }
    }

    private val DIRECTIONS = setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive")

    private fun send(exchange: HttpExchange, code: Int, body: String, type: String = "text/plain") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }
}
