package com.dorsalix.icarus.ui_screen_share

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.dorsalix.backend.WhipServer
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.app_dji_v5.service.ScreenShareService
import com.dorsalix.icarus.app_dji_v5.ui.MainActivity
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.stubs.drone.resetWorkManager
import com.dorsalix.stubs.drone.signInPilotOnTheBackend
import com.dorsalix.stubs.drone.signOutAndStop
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The phone screen-share screen as the program wires it (KoinStarter, MainActivity), on the backend,
 * sign-in and streaming stand-ins: reached from the devices home, the company's public watch page gives
 * a share link, the incident tag typed before casting is assigned to the device, and the cast goes out
 * over WHIP once the user allows the screen capture.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class ScreenShareComposeFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        // Frames only as the clock moves (one a 50 ms step): the cast button's pulse animates without end
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        resetWorkManager()
        KoinStarter(app)
        // The company streams over WebRTC (WHIP) and has a public watch page; the pilot may tag streams.
        signInPilotOnTheBackend(app) { data ->
            data.getAsJsonArray("companies")[0].asJsonObject.apply {
                addProperty("slug", "example-surveys")
                addProperty("isPublicWatchPageEnabled", true)
                addProperty("unleashWebRTC", true)
            }
            data.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("autoflyConfig")
                .add("features", JsonParser.parseString("""[{"id": "stream_tag", "enabled": true}]"""))
        }
    }

    @After
    fun tearDown() {
        signOutAndStop()
        resetWorkManager()
    }

    @Test
    fun aScreenShareFromTheDevicesHomeTagsTheDeviceStreamsOverWhipAndSharesTheWatchPage() {
        // The program's activity opens on the devices home for the signed-in pilot: the drone, then "Screen share".
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(awaitNode("the drone") { it.texts.contains("Mavic 3E") })
        click(awaitNode("the screen share button") { it.texts.contains("Screen share") })

        // The company has a public watch page: the share button shows and shares its link.
        click(awaitNode("share button") { it.desc == activity.getString(R.string.cd_share_stream) })
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(CoreConfig.SHARE_WATCHPAGE_URL + "example-surveys", sent.getStringExtra(Intent.EXTRA_TEXT))

        // The incident number is typed into the first box; casting then tags the device with it and today's date.
        val firstBox = awaitNode("incident number boxes") { it.config.getOrNull(SemanticsActions.SetText) != null }
        firstBox.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("123456"))
        idle(500)
        click(awaitNode("start button") { it.desc == activity.getString(R.string.cd_start_casting) })
        val tag = "123456-" + SimpleDateFormat("ddMMyyyy", Locale.US).format(Date())
        await("device-1 tagged $tag") {
            runBlocking { get<ApiInterface>().getListOfDevicesForUser() }.single().tags.orEmpty().any { it.name == tag }
        }

        // The user allows the screen capture the system asks about; the share service starts, and the
        // screen goes to the WHIP server under the device's id with the pilot's stream key.
        val capture = app.getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent()
        val request = await("the screen capture request") {
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.filterEquals(capture) }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        val service = await("the share service") { shadowOf(app).nextStartedService }
        Robolectric.buildService(ScreenShareService::class.java, service).create().startCommand(0, 1)
        val session = await("the screen published over WHIP") { WhipServer.sessions.firstOrNull { it.publishing } }
        assertEquals("device-1" to "user-1", session.stream to session.user)
        // The offer's video section carries the screen's track the app added.
        assertTrue(session.offer, session.offer.substringAfter("m=video").substringBefore("m=audio").contains("a=msid:- Screen"))
        await("the stream on") { get<AutoflyBaseStreamManager>().isStreamOn.takeIf { it } }
    }

    private val SemanticsNode.texts: List<String> get() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Clicks [node], or the nearest node above it that takes a click. */
    private fun click(node: SemanticsNode) {
        generateSequence(node) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Runs the main looper until [value] gives something. */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            idle(200)
        }
    }

    private val SemanticsNode.desc: String? get() = config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()

    private fun idle(ms: Long) {
        var left = ms
        while (left > 0) {
            val t = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); left -= 50
            val took = System.currentTimeMillis() - t
            if (took > 1000) println("idle 50ms took $took ms")
        }
    }

    /** Waits for the first compose node on screen that [match] accepts. */
    private fun awaitNode(what: String, match: (SemanticsNode) -> Boolean): SemanticsNode {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle(200)
            roots().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }.firstOrNull(match)?.let { return it }
            check(System.currentTimeMillis() < end) {
                "no $what on the screen: " + roots().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
                    .map { "${it.config.getOrNull(SemanticsProperties.Text)} ${it.desc}" }.toList()
            }
        }
    }

    private fun roots(): Sequence<ViewRootForTest> {
        val wmg = android.view.WindowManagerGlobal.getInstance()
        return wmg.viewRootNames.asSequence().mapNotNull { wmg.getRootView(it) }.flatMap { views(it) }.filterIsInstance<ViewRootForTest>()
    }

    private fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    private fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequence {
        yield(n)
        n.children.forEach { yieldAll(nodes(it)) }
    }
}
