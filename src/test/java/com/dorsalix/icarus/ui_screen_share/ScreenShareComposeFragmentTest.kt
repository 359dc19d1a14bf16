package com.dorsalix.icarus.ui_screen_share

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import com.amplifyframework.kotlin.auth.Auth
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.resetWorkManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * The phone screen-share screen as the program wires it (KoinStarter), on the backend and sign-in
 * stand-ins: the company's public watch page gives a share link, and the incident tag typed before
 * casting is assigned to the device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class ScreenShareComposeFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var accounts: File

    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        // Frames only as the clock moves (one a 50 ms step): the cast button's pulse animates without end
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        val data = JsonParser.parseString(File("stubs/backend/example-data.json").readText()).asJsonObject
        data.getAsJsonArray("companies")[0].asJsonObject.apply {
            addProperty("slug", "example-surveys")
            addProperty("isPublicWatchPageEnabled", true)
        }
        data.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("autoflyConfig")
            .add("features", JsonParser.parseString("""[{"id": "stream_tag", "enabled": true}]"""))
        BackendServer.start(File.createTempFile("backend", ".json").apply { writeText(data.toString()) }, 0)
        goOnline(app)
        accounts = pilotAccounts(Files.createTempFile("accounts", ".json").toFile())
        resetWorkManager()
        KoinStarter(app)
        runBlocking {
            get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1")
            withTimeout(10_000) { get<IdentityRepository>().isSignedInFlow().first { it } }
            // The pilot and the device picked on the devices screen, cached as the program caches them.
            val store = get<DataStoreRepository>()
            store.setString("current_user", Gson().toJson(get<ApiInterface>().getUserById("user-1")))
            store.setString("selected_device_id", "device-1")
        }
    }

    @After
    fun tearDown() {
        runCatching { runBlocking { get<IdentityRepository>().signOut() } }
        stopKoin()
        resetWorkManager()
        BackendServer.stop()
        BackendServer.urlProperties.keys.forEach { System.clearProperty(it) }
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        if (::accounts.isInitialized) accounts.delete()
    }

    @Test
    fun theTypedIncidentTagGoesToTheDeviceAndTheWatchPageLinkIsShared() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ScreenShareComposeFragment()).commitNow()

        // The company has a public watch page: the share button shows and shares its link.
        val share = awaitNode("share button") { it.desc == activity.getString(R.string.cd_share_stream) }
        share.config[SemanticsActions.OnClick].action!!.invoke()
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(CoreConfig.SHARE_WATCHPAGE_URL + "example-surveys", sent.getStringExtra(Intent.EXTRA_TEXT))

        // The incident number is typed into the first box; casting then tags the device with it and today's date.
        val firstBox = awaitNode("incident number boxes") { it.config.getOrNull(SemanticsActions.SetText) != null }
        firstBox.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("123456"))
        idle(500)
        awaitNode("start button") { it.desc == activity.getString(R.string.cd_start_casting) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        val tag = "123456-" + SimpleDateFormat("ddMMyyyy", Locale.US).format(Date())
        val end = System.currentTimeMillis() + 20_000
        while (runBlocking { get<ApiInterface>().getListOfDevicesForUser() }.single().tags.orEmpty().none { it.name == tag }) {
            check(System.currentTimeMillis() < end) { "device-1 was not tagged $tag" }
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
