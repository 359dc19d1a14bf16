/*
 * Stand-in for the app's REST backend, its atlas and flights file hosts and the two elevation APIs,
 * on one plain HTTP server of this machine (the real services can't be had here). It starts from a
 * data file (example: stubs/backend/example-data.json) and keeps what it is sent in BackendStore.
 *
 * Paths: /v1/ the REST API (core_network/ApiInterface), /atlas/ the atlas hosts (AtlasApiInterface,
 * AtlasConfig's two URLs), /flights/ FlightsApi, /mapbox/ MapboxElevationApi, /google/
 * GoogleElevationApi, /whip/ the streaming server (WhipServer). Any Authorization header is
 * accepted, so calls signed by the AWS interceptor reach it as they are.
 *
 * Run: main(dataFile, port); tests: start(dataFile, port = 0) returns the port, stop() ends it.
 */
package com.dorsalix.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BackendServer {
    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var downloads: File? = null

    /** The system property of each base URL the app reads, with this server's path for it. */
    val urlProperties = mapOf(
        "autofly.api.url" to "v1/",
        "autofly.atlas.url" to "atlas/",
        "autofly.atlas.files.url" to "atlas/files/",
        "autofly.atlas.models.url" to "atlas/models/",
        "autofly.flights.url" to "flights/",
        "autofly.elevation.mapbox.url" to "mapbox/",
        "autofly.elevation.google.url" to "google/",
        // The streaming server (WhipServer): the app adds "/{device}/whip?token=…" to it.
        "autofly.whip.url" to "whip",
    )

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free one), points the base URL properties at
     * it and returns its port.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(dataFile: File, port: Int = 0): Int {
        stop()
        val store = BackendStore(dataFile)
        downloads = File(dataFile.absoluteFile.parentFile, "downloads")
        val pool = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> handle(store, exchange) }
        http.createContext("/whip/", WhipServer.handler(dataFile))
        http.executor = pool
        http.start()
        server = http
        executor = pool
        val base = "http://127.0.0.1:${http.address.port}/"
        urlProperties.forEach { (name, path) -> System.setProperty(name, base + path) }
        return http.address.port
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** Arguments: the data file, then the port (8080 when left out). */
    @JvmStatic
    fun main(args: Array<String>) {
        val dataFile = File(args.getOrNull(0) ?: "stubs/backend/example-data.json")
        val port = start(dataFile, args.getOrNull(1)?.toInt() ?: 8080)
        println("Backend stand-in on http://127.0.0.1:$port/ from $dataFile. Point the app at it with:")
        println(urlProperties.keys.joinToString(" ") { "-D$it=${System.getProperty(it)}" })
        Thread.currentThread().join()
    }

    private fun handle(store: BackendStore, exchange: HttpExchange) {
        // /downloads/NAME: the file NAME of the folder "downloads" beside the data file (such as the app
        // update a download link names), sent as it is.
        val file = File(downloads, exchange.requestURI.path.removePrefix("/downloads/"))
        if (exchange.requestURI.path.startsWith("/downloads/") && file.isFile) return exchange.run { sendResponseHeaders(200, file.length()); responseBody.use { file.inputStream().copyTo(it) } }
        val (code, body, type) = try {
            Triple(200, route(store, exchange), "application/json")
        } catch (e: BackendError) {
            Triple(e.code, gson.toJson(mapOf("message" to e.message)), "application/json")
        } catch (e: Exception) {
            Triple(400, gson.toJson(mapOf("message" to e.toString())), "application/json")
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(store: BackendStore, exchange: HttpExchange): String {
        val method = exchange.requestMethod
        // The AWS interceptor adds a trailing slash to every path; empty segments are dropped.
        val segments = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map(::decode)
        val query = exchange.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            decode(it.substringBefore("=")) to decode(it.substringAfter("=", ""))
        } ?: emptyMap()
        val body = exchange.requestBody.use { it.readBytes() }.decodeToString().ifEmpty { null }
        val rest = segments.drop(1)
        return when (segments.firstOrNull()) {
            "v1" -> gson.toJson(store.handleApi(method, rest, query, body))
            "atlas" -> when (rest.firstOrNull()) {
                // The files URL carries the key URL-encoded; the models URL and @Url calls carry it as a path.
                "files", "models" -> store.atlasFile(rest.drop(1).joinToString("/"))
                else -> store.atlasFile(rest.joinToString("/"))
            }
            "flights" -> store.flightFile(rest.joinToString("/")).toString()
            "google" -> if (rest == listOf("maps", "api", "elevation", "json")) gson.toJson(store.googleElevation(query["locations"]))
                else throw BackendError(404, "No elevation endpoint /${rest.joinToString("/")}")
            "mapbox" -> {
                // v4/mapbox.mapbox-terrain-v2/tilequery/{lng},{lat}.json
                val at = rest.takeIf { it.size == 4 && it[2] == "tilequery" }?.get(3)?.removeSuffix(".json")?.split(",")
                    ?.map { it.toDouble() } ?: throw BackendError(404, "No tilequery endpoint /${rest.joinToString("/")}")
                gson.toJson(store.mapboxElevation(at[0], at[1], query["limit"]?.toIntOrNull() ?: 1))
            }
            else -> throw BackendError(404, "No host for ${exchange.requestURI.rawPath}")
        }
    }

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)
}
