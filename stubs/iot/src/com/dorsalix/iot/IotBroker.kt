/*
 * Stand-in for the AWS IoT broker (a server that can't be had here). The MQTT broker is Debian's
 * mosquitto; its Debian build has no WebSocket listener, so this file is the small one in front of it:
 * a TLS WebSocket listener on 127.0.0.1:443 (the port the app's AWS IoT client always dials) that
 * carries each connection's MQTT bytes to mosquitto and back. The signed query of the client's URL is
 * not checked. It makes the listener's key and certificate with the JDK's keytool, a trust store
 * holding that certificate and a hosts file naming the endpoint, and gives the settings and JVM options
 * that point the app's unchanged client at it (`options`).
 *
 * Run: main(dir, mqttPort = 1883), then watch and send with mosquitto_sub / mosquitto_pub on
 * 127.0.0.1:mqttPort; tests: options(dir) as system properties first, then start(dir) (a free MQTT port);
 * stop() ends it.
 */
package com.dorsalix.iot

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class IotBroker private constructor(val dir: File, val mqttPort: Int, val prefix: String) {
    private val endpoint = "$prefix.iot.ap-southeast-2.amazonaws.com"
    private lateinit var mosquitto: Process
    private lateinit var listener: ServerSocket

    private fun keytool(vararg args: String) {
        val tool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(tool, *args, "-storepass", PASSWORD, "-storetype", "PKCS12").redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool: $output" }
    }

    private fun begin() {
        dir.mkdirs()
        val keys = File(dir, "broker.p12")
        if (!keys.exists()) {
            keytool("-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=*.iot.ap-southeast-2.amazonaws.com", "-ext", "SAN=dns:*.iot.ap-southeast-2.amazonaws.com",
                "-keystore", keys.path)
            keytool("-exportcert", "-alias", "broker", "-keystore", keys.path, "-file", File(dir, "broker.crt").path)
            keytool("-importcert", "-noprompt", "-alias", "broker", "-file", File(dir, "broker.crt").path,
                "-keystore", File(dir, "trust.p12").path)
        }
        File(dir, "hosts").writeText("127.0.0.1 localhost\n127.0.0.1 $endpoint\n")
        File(dir, "mosquitto.conf").writeText("listener $mqttPort 127.0.0.1\nallow_anonymous true\n")
        mosquitto = ProcessBuilder("mosquitto", "-c", File(dir, "mosquitto.conf").path)
            .redirectErrorStream(true).redirectOutput(File(dir, "mosquitto.log")).start()
        val until = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", mqttPort).close() }.isFailure) {
            check(mosquitto.isAlive && System.currentTimeMillis() < until) { "mosquitto did not start: " + File(dir, "mosquitto.log").readText() }
            Thread.sleep(50)
        }
        val store = KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASSWORD.toCharArray()) }
        val tls = SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) }
        listener = tls.serverSocketFactory.createServerSocket(443, 50, InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)))
        thread("iot-listener") {
            while (!listener.isClosed) {
                val client = runCatching { listener.accept() }.getOrNull() ?: break
                thread("iot-connection") { runCatching { serve(client) }; client.close() }
            }
        }
    }

    fun stop() {
        runCatching { listener.close() }
        mosquitto.destroy()
        mosquitto.waitFor()
    }

    /** The WebSocket handshake, then MQTT bytes in binary frames one way and plain bytes the other. */
    private fun serve(client: Socket) {
        val input = client.getInputStream()
        val headers = generateSequence { line(input) }.takeWhile { it.isNotEmpty() }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val key = headers["sec-websocket-key"] ?: return
        val protocol = headers["sec-websocket-protocol"]?.split(',')?.map { it.trim() }?.let { if ("mqtt" in it) "mqtt" else it.first() }
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        val output = client.getOutputStream()
        output.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
            "Sec-WebSocket-Accept: $accept\r\n" + (protocol?.let { "Sec-WebSocket-Protocol: $it\r\n" } ?: "") + "\r\n").toByteArray())
        output.flush()
        Socket("127.0.0.1", mqttPort).use { broker ->
            thread("iot-to-client") {
                val buffer = ByteArray(8192)
                runCatching {
                    while (true) {
                        val n = broker.getInputStream().read(buffer)
                        if (n < 0) break
                        frame(output, 0x2, buffer, n)
                    }
                }
                client.close()
            }
            while (true) {
                val head = input.read()
                if (head < 0) break
                val second = input.read()
                var length = (second and 0x7f).toLong()
                if (length == 126L) length = ((input.read() shl 8) or input.read()).toLong()
                else if (length == 127L) length = (0 until 8).fold(0L) { acc, _ -> (acc shl 8) or input.read().toLong() }
                val mask = if (second and 0x80 != 0) input.readNBytes(4) else null
                val payload = input.readNBytes(length.toInt())
                mask?.let { m -> for (i in payload.indices) payload[i] = (payload[i].toInt() xor m[i % 4].toInt()).toByte() }
                when (head and 0x0f) {
                    0x0, 0x1, 0x2 -> broker.getOutputStream().write(payload)
                    0x8 -> break
                    0x9 -> frame(output, 0xA, payload, payload.size)
                }
            }
        }
    }

    private fun line(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    @Synchronized
    private fun frame(output: OutputStream, opcode: Int, data: ByteArray, n: Int) {
        output.write(0x80 or opcode)
        when {
            n < 126 -> output.write(n)
            n < 65536 -> output.write(byteArrayOf(126, (n shr 8).toByte(), n.toByte()))
            else -> output.write(byteArrayOf(127, 0, 0, 0, 0, (n shr 24).toByte(), (n shr 16).toByte(), (n shr 8).toByte(), n.toByte()))
        }
        output.write(data, 0, n)
        output.flush()
    }

    companion object {
        private const val PASSWORD = "autofly-iot"

        /**
         * The app's setting for the endpoint and the JVM options for the hosts file and trust store made in
         * [dir]. The JVM reads the hosts file option when it first resolves an address (opening a socket does),
         * so a JVM that starts the broker itself sets them before [start].
         */
        @JvmStatic
        @JvmOverloads
        fun options(dir: File, prefix: String = "autofly-local"): Map<String, String> = mapOf(
            "autofly.iot.prefix" to prefix,
            "jdk.net.hosts.file" to File(dir, "hosts").absolutePath,
            "javax.net.ssl.trustStore" to File(dir, "trust.p12").absolutePath,
            "javax.net.ssl.trustStorePassword" to PASSWORD,
        )

        private fun thread(name: String, body: () -> Unit) = Thread(body, name).apply { isDaemon = true; start() }

        /** Starts mosquitto on [mqttPort] (0 takes a free one) and the WebSocket listener, files in [dir]. */
        @JvmStatic
        @JvmOverloads
        fun start(dir: File, mqttPort: Int = 0, prefix: String = "autofly-local"): IotBroker {
            val port = if (mqttPort != 0) mqttPort else ServerSocket(0).use { it.localPort }
            return IotBroker(dir, port, prefix).apply { begin() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val broker = start(File(args.getOrElse(0) { "target/iot" }), args.getOrNull(1)?.toInt() ?: 1883)
            println("IoT broker stand-in: mosquitto on 127.0.0.1:${broker.mqttPort}, WebSocket listener on 127.0.0.1:443. Point the app at it with:")
            println(options(broker.dir, broker.prefix).entries.joinToString(" ") { "-D${it.key}=${it.value}" })
            println("Watch: mosquitto_sub -p ${broker.mqttPort} -t 'autofly/#' -v   Send: mosquitto_pub -p ${broker.mqttPort} -t autofly/<deviceId>/commands -m '<command>'")
            Runtime.getRuntime().addShutdownHook(Thread { broker.stop() })
            Thread.currentThread().join()
        }
    }
}
