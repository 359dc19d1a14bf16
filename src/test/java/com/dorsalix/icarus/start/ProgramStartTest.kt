package com.dorsalix.icarus.start

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.amplifyframework.kotlin.auth.Auth
import com.amplifyframework.kotlin.core.Amplify
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The program from its manifest (AutoflyApplication, then the launcher activity), on the sign-in and
 * backend stand-ins: a signed-out user gets the landing screen; signing in on the sign-in screen opens
 * the devices home, which registers the drone SDK once the permissions are allowed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w840dp-h420dp-land-mdpi")
class ProgramStartTest {
    private val folder: File = Files.createTempDirectory("start").toFile()

    @Before
    fun setUp() {
        val accounts = File(folder, "accounts.json")
        accounts.writeText("""{"accounts": [{"username": "pilot@example.com", "password": "Pilot-Pass-1"}]}""")
        System.setProperty(Auth.ACCOUNTS_PROPERTY, accounts.path)
        BackendServer.start(File("stubs/backend/example-data.json"), 0)
    }

    @After
    fun tearDown() {
        runBlocking { Amplify.Auth.signOut() }
        stopKoin()
        resetWorkManager()
        BackendServer.stop()
        BackendServer.urlProperties.keys.forEach { System.clearProperty(it) }
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        folder.deleteRecursively()
    }

    @Test
    fun aSignedOutUserStartsOnTheLandingScreen() {
        val activity = start()
        waitFor(activity, R.id.landingFragment)
    }

    @Test
    fun signingInOnTheSignInScreenOpensTheDevicesHomeWhichRegistersTheSdk() {
        val controller = controller()
        val activity = controller.get() as FragmentActivity
        waitFor(activity, R.id.landingFragment)
        activity.findViewById<android.view.View>(R.id.login).performClick()
        waitFor(activity, R.id.signInFragment)
        activity.findViewById<EditText>(R.id.emailInput).setText("pilot@example.com")
        activity.findViewById<EditText>(R.id.passwordInput).setText("Pilot-Pass-1")
        activity.findViewById<android.view.View>(R.id.login).performClick()
        waitFor(activity, R.id.devicesFragment)

        // The pilot allows the permissions in the system's dialog: the devices home then registers the
        // drone SDK, which the stand-in refuses (the maker's licence check stays in force)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
        val errors = CopyOnWriteArrayList<String?>()
        KoinJavaComponent.get<AutoflySDKRegisterManager>(AutoflySDKRegisterManager::class.java).connectionStatusFlow
            .onEach { errors += it.error?.message }.launchIn(CoroutineScope(Dispatchers.Unconfined))
        controller.pause().resume()
        val end = System.currentTimeMillis() + 10_000
        while (app.getString(R.string.sdk_register_fail) !in errors && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(app.getString(R.string.sdk_register_fail) in errors)
    }

    companion object {
        /**
         * The Application's KoinStarter sets WorkManager up once per process, as the app does; tests share one
         * process, so the start tests clear what an earlier test set up before their Application is built
         * (Robolectric runs @BeforeClass in the sandbox before the first Application) and after each test.
         */
        @BeforeClass
        @JvmStatic
        fun resetWorkManager() {
            stopKoin()
            com.dorsalix.stubs.drone.resetWorkManager()
        }
    }

    private fun controller(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = requireNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun start(): FragmentActivity = controller().get() as FragmentActivity

    /** Runs the main looper until the graph shows [destination]; sign-in and the session check run on background threads. */
    private fun waitFor(activity: FragmentActivity, destination: Int) {
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val end = System.currentTimeMillis() + 20_000
        while (nav.currentDestination?.id != destination && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(activity.resources.getResourceEntryName(destination), nav.currentDestination?.let { activity.resources.getResourceEntryName(it.id) })
    }
}
