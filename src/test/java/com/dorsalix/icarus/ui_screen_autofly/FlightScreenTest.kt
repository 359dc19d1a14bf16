package com.dorsalix.icarus.ui_screen_autofly

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.app_dji_v5.ui.AutoflyFragment
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.backend.WhipServer
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.ui_dialogs.ConfirmSliderDialogFragment
import com.dorsalix.icarus.ui_drawer.DrawerSliderActionsExecutor
import com.dorsalix.icarus.ui_drawer.SliderAction
import com.dorsalix.icarus.ui_drawer.SliderActionWithParam
import com.dorsalix.icarus.webrtc.WhipClient
import com.dorsalix.stubs.agora.ShadowRtcEngineImpl
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.resetWorkManager
import com.dorsalix.stubs.drone.signInPilotOnTheBackend
import com.dorsalix.stubs.drone.signOutAndStop
import com.google.gson.JsonObject
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.SessionDescription

/**
 * The flight screen (app_dji_v5's AutoflyFragment on BaseAutoflyFragment) as the program wires it
 * (KoinStarter), behind registration, on the aircraft stand-in; its streams on the backend's, the WHIP
 * server's and the Agora engine's stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w840dp-h420dp-land-mdpi")
class FlightScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity
    private lateinit var screen: AutoflyFragment
    private var signedIn = false

    @Before
    fun setUp() {
        Aircraft.reset()
        resetWorkManager()
        KoinStarter(app)
    }

    @After
    fun tearDown() {
        if (signedIn) signOutAndStop() else stopKoin()
        resetWorkManager()
        Aircraft.reset()
    }

    private fun open() {
        // The SDK started as the app starts it, behind registration (which the stand-in refuses): the
        // register screen's manager listens, and the linked aircraft's product type reaches it, which
        // tells the device contracts it is connected.
        SDKManager.getInstance().init(app, Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(SDKManagerCallback::class.java)) { _, _, _ -> null } as SDKManagerCallback)
        KoinJavaComponent.get<AutoflySDKRegisterManager>(AutoflySDKRegisterManager::class.java).init()
        Aircraft.set(ProductKey.KeyProductType, ProductType.M30_SERIES)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(com.dorsalix.icarus.app_dji_v5.R.style.AppTheme)
        screen = AutoflyFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        idle(1000)
    }

    @Test
    fun theAircraftsTelemetryShowsOnTheFlightScreen() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 76)
        Aircraft.set(FlightControllerKey.KeyHomeLocation, LocationCoordinate2D(47.0, 8.0))
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.001, 8.0, 120.0))
        open()

        // The battery reaches the screen state of AutoflyDroneViewModel and the top panel shows it.
        await("battery on the top panel") { texts().contains("76%") }
        assertEquals(true, screen.droneViewModel.state.value.topPanel.isConnected)
        // Height and distance from home, from the aircraft's location, on the telemetry panel.
        await("height and distance from home") { texts().containsAll(listOf("120.0", "111.2")) }
    }

    @Test
    fun aTakeOffConfirmedWithTheSliderReachesTheAircraft() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyIsFlying, false)
        open()

        activity.findViewById<View>(com.dorsalix.icarus.ui_screen_autofly.R.id.takeOffButton).performClick()
        idle(500)
        // MainActivity opens the slider dialog for NavigationFlow.ConfirmSliderDialog; here the test does.
        ConfirmSliderDialogFragment().show(activity.supportFragmentManager, "confirm")
        idle(500)
        val hold = activity.supportFragmentManager.findFragmentByTag("confirm")!!.requireView()
            .findViewById<View>(com.dorsalix.icarus.ui_common.R.id.circleView)
        val now = SystemClock.uptimeMillis()
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        await("the aircraft flying") { Aircraft.get(FlightControllerKey.KeyIsFlying) == true }
        assertEquals(true, Aircraft.get(FlightControllerKey.KeyAreMotorsOn))
    }

    @Test
    fun theDrawersBroadcastGoesOutOverWhipTakesPushToTalkOverWhepAndEndsWithDelete() {
        // The company streams over WebRTC (WHIP).
        signIn { data -> data.getAsJsonArray("companies")[0].asJsonObject.addProperty("unleashWebRTC", true) }
        Aircraft.registered = true
        Aircraft.connected = true
        open()
        val stream = get<AutoflyBaseStreamManager>()

        // Broadcast on over WHIP from the drawer's stream section.
        drawer(SliderAction.CHANGE_STREAM_TYPE, StreamType.RTC_STREAM_WHIP)
        drawer(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.BROADCAST_ONLY)
        await("the stream on") { stream.isStreamOn }
        val published = WhipServer.sessions.single()
        assertEquals(listOf("device-1", "user-1"), listOf(published.stream, published.user))
        // The app's offer: the drone's video track with the bandwidth it sets, then the pilot's audio.
        assertEquals(listOf("video", "audio"), published.offer.lines().filter { it.startsWith("m=") }.map { it.substring(2, 7) })
        assertTrue(published.offer, published.offer.substringBefore("m=audio").let { it.contains("a=msid:- Camera") && it.contains("b=AS:") })

        // The operator talks on the watch page (publishing device-1-p2t); the push-to-talk command plays it over WHEP.
        val p2t = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\n" +
            "a=mid:0\r\na=sendonly\r\na=rtpmap:111 opus/48000/2\r\n"
        runBlocking { WhipClient().sendOffer("${System.getProperty("autofly.whip.url")}/device-1-p2t/whip?token=pilot-stream-key", SessionDescription(SessionDescription.Type.OFFER, p2t)) }
        stream.enablePushToTalk(true)
        await("the push-to-talk played") { WhipServer.sessions.any { !it.publishing } }
        val played = WhipServer.sessions.single { !it.publishing }
        assertEquals("device-1-p2t", played.stream)
        assertTrue(played.answer, played.answer.substringAfter("m=audio").substringBefore("m=").contains("a=sendonly"))

        // Broadcast off: both sessions end with DELETE.
        drawer(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.NO_BROADCAST)
        await("the app's sessions deleted") { WhipServer.sessions.none { it.stream == "device-1" || it === played } }
        assertEquals(false, stream.isStreamOn)
    }

    @Test
    fun theDrawersAgoraBroadcastJoinsTheDevicesChannelWithTheBackendsToken() {
        signIn()
        Aircraft.registered = true
        Aircraft.connected = true
        open()

        drawer(SliderAction.CHANGE_STREAM_TYPE, StreamType.RTC_STREAM)
        drawer(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.BROADCAST_ONLY)
        await("the channel joined") { ShadowRtcEngineImpl.engine?.channel == "device-1" }
        assertEquals(runBlocking { get<ApiInterface>().getAgoraTokenForPublication("device-1") }, ShadowRtcEngineImpl.engine!!.token)
        // Once joined, the app pushes the channel to its RTMP address.
        await("the RTMP push") { ShadowRtcEngineImpl.engine!!.rtmpUrls.isNotEmpty() }
        assertTrue(ShadowRtcEngineImpl.engine!!.rtmpUrls.single().startsWith("rtmp://stream.vendor.example/live/device-1?token="))
        assertTrue(get<AutoflyBaseStreamManager>().isStreamOn)
    }

    private fun signIn(edit: (JsonObject) -> Unit = {}) {
        signInPilotOnTheBackend(app, edit)
        signedIn = true
    }

    /** An action of the drawer, as its views send them to the flight screen. */
    private fun drawer(action: SliderAction, param: Any) {
        get<DrawerSliderActionsExecutor>().executeAction(SliderActionWithParam(action, param))
        idle(500)
    }

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    private fun idle(ms: Long) {
        var left = ms
        while (left > 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); left -= 100; Thread.sleep(10) }
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what; on screen: ${texts()}" }
            idle(200)
        }
    }

    private fun texts(): List<String> = views(activity.window.decorView)
        .filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }.filter { it.isNotBlank() }.toList()

    private fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }
}
