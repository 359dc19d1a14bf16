package com.dorsalix.icarus.start

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.amplifyframework.kotlin.auth.Auth
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogType
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.ui_devices.DevicesFragment
import com.dorsalix.icarus.ui_flight_logs.FlightLogItem
import com.dorsalix.icarus.ui_flight_logs.FlightLogsFragment
import com.dorsalix.icarus.ui_login_flow.ui.SignUpFragment
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.grantManifestPermissions
import com.dorsalix.stubs.drone.signOutAndStop
import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import com.google.firebase.database.FirebaseDatabase
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.product.ProductType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The program from its manifest (AutoflyApplication, then the launcher activity), on the sign-in and
 * backend stand-ins: a signed-out user gets the landing screen; signing in on the sign-in screen opens
 * the devices home, which registers the drone SDK once the permissions are allowed; the settings the
 * start hands on reach the screens, analytics and the updater.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w840dp-h420dp-land-mdpi")
class ProgramStartTest {
    private val folder: File = Files.createTempDirectory("start").toFile()
    private lateinit var controller: ActivityController<Activity>

    @Before
    fun setUp() {
        val accounts = File(folder, "accounts.json")
        accounts.writeText("""{"accounts": [{"username": "pilot@example.com", "password": "Pilot-Pass-1"}]}""")
        System.setProperty(Auth.ACCOUNTS_PROPERTY, accounts.path)
        BackendServer.start(File("stubs/backend/example-data.json"), 0)
    }

    @After
    fun tearDown() {
        // The activity closes as on a device: its view models' collectors, which set the process-wide CoreConfig
        // from the shared data store, would otherwise run on into the next test's program.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // The app's own sign-out: the credentials provider, which outlives a test, forgets the session too.
        signOutAndStop()
        resetWorkManager()
        BackendServer.urlProperties.keys.forEach { System.clearProperty(it) }
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY)
        Aircraft.reset()
        folder.deleteRecursively()
    }

    @Test
    fun aSignedOutUserStartsOnTheLandingScreen() {
        val activity = start()
        waitFor(activity, R.id.landingFragment)
    }

    @Test
    fun signingInOnTheSignInScreenOpensTheDevicesHomeReachesMixpanelsQueueAndRegistersTheSdk() {
        val activity = signIn()
        // With a Mixpanel token set, the sign-in in Mixpanel's queue.
        await("the sign-in queued for Mixpanel") {
            runCatching { SQLiteDatabase.openDatabase(activity.getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT data FROM events WHERE data LIKE ?", arrayOf("%auth_user_signed_in%")).use { it.count == 1 }
            } }.getOrDefault(false)
        }

        // The pilot allows the permissions in the system's dialog, which pauses the activity while it shows:
        // the devices home then registers the drone SDK, which the stand-in refuses (the licence check stays)
        val app = RuntimeEnvironment.getApplication()
        grantManifestPermissions(app)
        controller.pause().resume()
        // The refusal as the pilot sees it, the app's toast.
        await("the registration refused") { ShadowToast.showedToast(app.getString(R.string.sdk_register_fail)) }
    }

    @Test
    fun aRegistrationSetBeforeTheStartLinksTheSdkTheAppStartsToTheAircraft() {
        // The run's own registration, before the program starts; the app's own attempt is refused but leaves it.
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(ProductKey.KeyProductType, ProductType.M30_SERIES)
        signIn()
        grantManifestPermissions(RuntimeEnvironment.getApplication())
        controller.pause().resume()
        val manager = KoinJavaComponent.get<AutoflySDKRegisterManager>(AutoflySDKRegisterManager::class.java)
        await("the aircraft connected") { manager.isConnected() }
        assertEquals("M30_SERIES", manager.aircraftSdkName)
    }

    @Test
    fun theSignUpSheetLoadsTheSetPageAndItsAfterRegisterPageSignsThePilotIn() {
        val activity = start()
        waitFor(activity, R.id.landingFragment)
        // The version from the manifest.
        assertEquals("1.86.0", activity.findViewById<TextView>(com.dorsalix.icarus.ui_login_flow.R.id.versionLabel).text.toString())
        activity.findViewById<View>(com.dorsalix.icarus.ui_login_flow.R.id.signUpLabel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val landing = navHost(activity).childFragmentManager.fragments.first()
        val sheet = landing.childFragmentManager.findFragmentByTag("SignUpFragment") as SignUpFragment
        val page = shadowOf(sheet.webView)
        assertEquals("http://sign-up.test/form", page.lastLoadedUrl)
        // The page: the form's fields reach the app through its script interface, then it goes to the after-register page.
        (page.getJavascriptInterface("SIGN_UP_INTERFACE") as SignUpFragment.MyJavaScriptInterface).processContent("pilot@example.com;Pilot-Pass-1")
        page.webViewClient.doUpdateVisitedHistory(sheet.webView, "http://sign-up.test/done", false)
        // The sheet closes and the pilot is signed in with the form's details.
        await("the pilot signed in") { KoinJavaComponent.get<IdentityRepository>(IdentityRepository::class.java).isSignedIn() }
        assertEquals(null, landing.childFragmentManager.findFragmentByTag("SignUpFragment"))
    }

    /** The update card's state (AutoflyUpdater.uiState, which the devices home's card and the drawer show). */
    @Test
    fun aNewerVersionInTheDatabaseShowsTheUpdateCardAndAcceptingItDownloadsTheFileThenOffersTheInstall() {
        database(version = 200)
        val activity = signIn()
        val updater = KoinJavaComponent.get<AutoflyUpdater>(AutoflyUpdater::class.java)
        await("the update offered") { updater.uiState.updateAvailable && updater.uiState.uiVisible }
        (navHost(activity).childFragmentManager.fragments.first() as DevicesFragment).handleAppUpdatePositive()
        await("the install offered") { updater.uiState.isReadyToInstall }
        assertEquals(200, updater.uiState.updateVersionCode)
        assertEquals("the new build", File(activity.getExternalFilesDir("."), "v5cloud-200.apk").readText())
    }

    @Test
    fun theAppsOwnVersionInTheDatabaseShowsNoUpdateCard() {
        database(version = 186)
        signIn()
        val updater = KoinJavaComponent.get<AutoflyUpdater>(AutoflyUpdater::class.java)
        await("the version and link read") { updater.state.remoteDownloadLink != null }
        assertEquals(186, updater.uiState.updateVersionCode)
        assertFalse(updater.uiState.uiVisible)
    }

    @Test
    fun theRegisterScreensFirstNextOpensTheFirstFlyScreenWhoseGoFlySavesTheFlagsThenNextOpensTheFlightScreen() {
        val activity = signIn()
        // The pilot allows the permissions (the drone SDK starts, which the flight screen's controls need) and picks the drone.
        grantManifestPermissions(RuntimeEnvironment.getApplication())
        controller.pause().resume()
        val devices = navHost(activity).childFragmentManager.fragments.first() as DevicesFragment
        await("the drones listed") { devices.viewModel.devices?.any { it.device.name == "Mavic 3E" } == true }
        devices.onDeviceClick(devices.viewModel.devices!!.first { it.device.name == "Mavic 3E" }.device)
        // The register screen, as the devices home's Next opens it with the automatic connection off.
        (activity as ToFlowNavigatable).navigateToFlow(NavigationFlow.DroneConnectionFlow)
        waitFor(activity, R.id.registerSDKMainFragment)
        activity.findViewById<View>(R.id.nextNotConnected).performClick()
        waitFor(activity, R.id.firstFlySettingsFragment)
        activity.findViewById<View>(R.id.autoDownloadOnLandingButton).performClick()
        activity.findViewById<View>(R.id.goFly).performClick()
        waitFor(activity, R.id.autoflyFragment)
        val store = KoinJavaComponent.get<DataStoreRepository>(DataStoreRepository::class.java)
        await("the flags saved") { runBlocking { store.getBoolean("first_fly_happened") == true && store.getBoolean("media_auto_download") == true } }
        // The next register screen shows the drone once it has read the flag; its Next opens the flight screen.
        activity.navigateToFlow(NavigationFlow.DroneConnectionFlow)
        waitFor(activity, R.id.registerSDKMainFragment)
        await("the drone shown") { activity.findViewById<TextView>(R.id.selectedDeviceInfo).text.toString() == "Mavic 3E" }
        activity.findViewById<View>(R.id.nextNotConnected).performClick()
        waitFor(activity, R.id.autoflyFragment)
    }

    @Test
    fun theAircraftsFlightRecordIsListedAsTheDjiV5Kind() {
        // Behind registration, with the SDK started as the app starts it.
        Aircraft.registered = true
        Aircraft.connected = true
        startSdkAsTheAppDoes(RuntimeEnvironment.getApplication())
        KoinJavaComponent.get<AutoflySDKRegisterManager>(AutoflySDKRegisterManager::class.java).init()
        Aircraft.set(ProductKey.KeyProductType, ProductType.M30_SERIES)
        val records = File(KoinJavaComponent.get<AutoflyDJIManager>(AutoflyDJIManager::class.java).getFlightLogDirPath()!!)
        File(records.apply { mkdirs() }, "DJIFlightRecord_2025-05-01_[10-00-00].txt").writeText("record")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val screen = FlightLogsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        await("the record listed") { screen.itemAdapter!!.adapterItemCount == 1 }
        assertEquals(listOf(AutoflyFlightLogType.DJI_V5), screen.itemAdapter!!.adapterItems.map { (it as FlightLogItem).model.logType })
    }

    companion object {
        /** The start reads its settings when the Application is built, which is before each test's own set-up. */
        @BeforeClass
        @JvmStatic
        fun settings() {
            System.setProperty("autofly.signup.url", "http://sign-up.test/form")
            System.setProperty("autofly.signup.done.url", "http://sign-up.test/done")
            System.setProperty("autofly.mixpanel.token", "test-token")
        }

        @AfterClass
        @JvmStatic
        fun clearSettings() = listOf("autofly.signup.url", "autofly.signup.done.url", "autofly.mixpanel.token").forEach { System.clearProperty(it) }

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

    private fun start(): FragmentActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = requireNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(cls, intent).setup()
        return controller.get() as FragmentActivity
    }

    private fun signIn(): FragmentActivity {
        val activity = start()
        waitFor(activity, R.id.landingFragment)
        activity.findViewById<View>(R.id.login).performClick()
        waitFor(activity, R.id.signInFragment)
        activity.findViewById<EditText>(R.id.emailInput).setText("pilot@example.com")
        activity.findViewById<EditText>(R.id.passwordInput).setText("Pilot-Pass-1")
        activity.findViewById<View>(R.id.login).performClick()
        waitFor(activity, R.id.devicesFragment)
        return activity
    }

    /**
     * The Firebase database stand-in's file giving [version] and a link to a file the backend stand-in
     * serves from the downloads folder beside its data file.
     */
    private fun database(version: Int) {
        val data = File(folder, "data.json").apply { writeText(File("stubs/backend/example-data.json").readText()) }
        File(folder, "downloads").mkdirs()
        File(folder, "downloads/autofly.apk").writeText("the new build")
        val port = BackendServer.start(data, 0)
        val file = File(folder, "database.json")
        file.writeText("""{"v5": {"cloud": {"version": $version, "downloadLink": "http://127.0.0.1:$port/downloads/autofly.apk"}}}""")
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.path)
    }

    private fun navHost(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until the graph shows [destination]; sign-in and the session check run on background threads. */
    private fun waitFor(activity: FragmentActivity, destination: Int) {
        val nav = navHost(activity).navController
        val end = System.currentTimeMillis() + 20_000
        while (nav.currentDestination?.id != destination && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(activity.resources.getResourceEntryName(destination), nav.currentDestination?.let { activity.resources.getResourceEntryName(it.id) })
    }
}
