package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import android.os.Looper
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.app_dji_v5.service.FlightStateService
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.feature_aws.AutoflyAWSConfig
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.IotManager
import com.dorsalix.iot.IotBroker
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.resetWorkManager
import com.dorsalix.stubs.drone.signOutAndStop
import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.product.ProductType
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * IoT telemetry and remote commands (job 17): the app's IotManager, IotViewModel and flight state service,
 * as the flight screen starts them, over the broker stand-in (mosquitto behind its WebSocket listener,
 * reached through the hosts file and trust store it makes), behind registration with the aircraft on.
 */
@RunWith(RobolectricTestRunner::class)
class IotJobTest {
    companion object {
        private val dir: File = Files.createTempDirectory("iot").toFile()
        private lateinit var broker: IotBroker

        @BeforeClass
        @JvmStatic
        fun startBroker() {
            // before the broker opens its first socket: the JVM reads the hosts file option then, once
            IotBroker.options(dir).forEach { (name, value) -> System.setProperty(name, value) }
            broker = IotBroker.start(dir)
        }

        @AfterClass
        @JvmStatic
        fun stopBroker() {
            broker.stop()
            dir.deleteRecursively()
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val received = LinkedBlockingQueue<Pair<String, String>>()
    private lateinit var watcher: MqttClient

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        Aircraft.reset()
        resetWorkManager()
        startSdkAsTheAppDoes(app)
        goOnline(app)
        pilotAccounts(File(dir, "accounts.json"))
        KoinStarter(app)
        BackendServer.start(File("stubs/backend/example-data.json"), 0)
        AutoflyAWSConfig.iotEndpointPrefix = System.getProperty("autofly.iot.prefix")!!
        runBlocking {
            get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1")
            withTimeout(10_000) { get<IdentityRepository>().isSignedInFlow().first { it } }
            get<DataStoreRepository>().setString("selected_device_id", "device-1")
        }
        // Someone watching the device's topics on the broker, as mosquitto_sub would
        watcher = MqttClient("tcp://127.0.0.1:${broker.mqttPort}", "watcher", MemoryPersistence()).apply {
            connect()
            subscribe("autofly/device-1/#") { topic, message -> received += topic to String(message.payload) }
        }
    }

    @After
    fun tearDown() {
        watcher.disconnect()
        signOutAndStop()
        Aircraft.reset()
    }

    private fun send(command: String) = watcher.publish("autofly/device-1/commands", MqttMessage(command.toByteArray()))

    private fun next(topic: String, seconds: Long = 10): String? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            val (from, payload) = received.poll(100, TimeUnit.MILLISECONDS) ?: continue
            if (from == "autofly/device-1/$topic") return payload
        }
        return null
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun flightDataReachesTheBrokerAndCommandsComeBack() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.37, 8.54, 30.0))
        Aircraft.set(FlightControllerKey.KeyIsFlying, false)
        // The register manager links the aircraft as the app does: its product type connects the device contracts
        get<AutoflySDKRegisterManager>().init()
        Aircraft.set(ProductKey.KeyProductType, ProductType.M30_SERIES)
        get<AutoflyBaseStreamManager>().currentRemoteAccess = RemoteAccess.FULL_CONTROL
        get<IotViewModel>().onCreate()
        await("IoT connected") { get<IotManager>().iotConnectionStatus.value.data == true }

        // The flight state service publishes the flight data once a second
        val service = Robolectric.buildService(FlightStateService::class.java).create().startCommand(0, 1)
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val data = JSONObject(next("flight-data")!!)
            assertEquals(listOf(true, 47.37, 8.54, "device-1"),
                listOf(data.getBoolean("droneOn"), data.getDouble("lat"), data.getDouble("lng"), data.getString("deviceId")))
        }

        // Taking off needs the pilot's confirmation: the request goes back over the broker, the answer takes off
        send("drone take off")
        assertEquals("confirm_take_off", JSONObject(next("messages")!!).getString("code"))
        send("""{"command": "confirm_take_off", "response": true}""")
        await("taking off") { Aircraft.get(FlightControllerKey.KeyIsFlying) == true }

        // An unknown command is ignored: no answer
        received.clear()
        send("make coffee")
        assertNull(next("messages", 2))

        // Under camera control the gimbal still answers: "gimbal down" turns the aircraft's gimbal down
        get<AutoflyBaseStreamManager>().currentRemoteAccess = RemoteAccess.CAMERA_CONTROL
        Aircraft.set(GimbalKey.KeyGimbalAttitude, Attitude(-45.0, 0.0, 0.0))
        send("gimbal down")
        await("gimbal lowered") { Aircraft.get(GimbalKey.KeyGimbalAttitude)!!.pitch!! < -45.0 }
        service.destroy()
    }
}
