package com.dorsalix.icarus.ui_devices

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.CompanyRepository
import com.dorsalix.icarus.core_sdk_architecture.DevicesRepository
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManagerImpl
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_team_switch.GetTeamsUseCase
import com.dorsalix.icarus.feature_team_switch.SwitchTeamUseCase
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.signOutAndStop
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The devices screen's model as devicesModule wires it, signed in on the sign-in stand-in, against the
 * backend stand-in: it lists the devices GET device returns.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DevicesViewModelTest {
    /**
     * This is the Robolectric application for the run; it is also Koin's android context and the
     * context for the promo device list.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds one instance per test, so each test has its own temp folder for backend data
     * and accounts; tearDown deletes it.
     */
    private val folder: File = Files.createTempDirectory("devices").toFile()

    @Before
    fun setUp() {
        goOnline(app)
        val data = File(folder, "backend.json").apply { writeText(File("stubs/backend/example-data.json").readText()) }
        // Must run before the property is read below, because the client's base URL is taken from
        // it.
        BackendServer.start(data, 0)
        pilotAccounts(File(folder, "accounts.json"))
        // The !! makes setUp fail at once if the backend URL property is absent.
        val api = Retrofit.Builder().baseUrl(System.getProperty("autofly.api.url")!!)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        // Koin is started here directly, with only these modules, instead of through the
        // Application.
        startKoin {
            androidContext(app)
            modules(
                dataStoreModule, moduleAWS, databaseModule, commonModule, devicesModule, userConfigModule, analyticsModule,
                // The API as restApiModule gives it, and the repositories as sdkArchitectureModule builds them.
                module {
                    // Binds the already-built client, so every get() asking for ApiInterface
                    // receives this one instance.
                    single { api }
                    single<FetchTimeManager> { FetchTimeManagerImpl(get()) }
                    single { CompanyRepository(get(), get()) }
                    // Each get() resolves by type when the singleton is first requested, so the
                    // listed modules must supply every constructor parameter.
                    single { AutoflyUserRepository(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
                    single { TeamsManager(GetTeamsUseCase(get()), SwitchTeamUseCase(get()), get(), get(), get(), get(), get(), get()) }
                }
            )
        }
    }

    @After
    fun tearDown() {
        signOutAndStop()
        folder.deleteRecursively()
    }

    @Test
    fun signedInTheScreenListsTheBackendsDevices() {
        // runBlocking lets sign-in complete before the view model is created, so its load sees a
        // signed-in user.
        runBlocking {
            KoinJavaComponent.get<IdentityRepository>(IdentityRepository::class.java)
                .signIn("pilot@example.com", "Right-Pass-1")
        }
        // Taken from the Koin graph rather than a ViewModelProvider, so no fragment or activity
        // owns it.
        val viewModel = KoinJavaComponent.get<DevicesViewModel>(DevicesViewModel::class.java)
        // The screen's view lifecycle reaching CREATED is what starts the loading.
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // setup() has already moved the activity to RESUMED; a newly added observer is brought up
        // through the earlier events at once, so the load begins here.
        screen.lifecycle.addObserver(viewModel.lifecycleObserver)

        // Waits for a non-empty list and for loading to end together, so the error check below
        // reads the state after the load.
        waitFor { !viewModel.devicesFlow.value.isNullOrEmpty() && !viewModel.state.isLoading }
        val listed = viewModel.devicesFlow.value!!.map { it.device }
        // Comparing id-name pairs checks that the example data yields exactly this one device, and
        // its name, in a single assertion.
        assertEquals(listOf("device-1" to "Mavic 3E"), listed.map { it.id to it.name })
        assertEquals(null, viewModel.state.error)
    }

    @Test
    fun withoutFullAccessAFetchEqualToTheCachedListStillAddsThePromoDevices() {
        runBlocking {
            KoinJavaComponent.get<IdentityRepository>(IdentityRepository::class.java)
                .signIn("pilot@example.com", "Right-Pass-1")
        }
        val users = KoinJavaComponent.get<AutoflyUserRepository>(AutoflyUserRepository::class.java)
        // The controller is kept so that finally can tear the activity down even when an assertion
        // fails.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        try {
            // The user (whose trial has ended) and the company are fetched and the backend's list is
            // cached before the devices screen loads, so its fetch returns the cached list.
            controller.get().lifecycle.addObserver(users.lifecycleObserver)
            // Waits until the user repository reports the signed-in user as fetched, before the
            // company and devices are loaded.
            waitFor(users::userFetched)
            runBlocking {
                KoinJavaComponent.get<CompanyRepository>(CompanyRepository::class.java).loadCompanySuspend()
                // Caches the backend's own list, so the view model's fetch returns a list equal to
                // the cached one.
                KoinJavaComponent.get<DevicesRepository>(DevicesRepository::class.java).updateCachedDevices(
                    KoinJavaComponent.get<ApiInterface>(ApiInterface::class.java).getListOfDevicesForUser()
                )
            }
            val viewModel = KoinJavaComponent.get<DevicesViewModel>(DevicesViewModel::class.java)
            controller.get().lifecycle.addObserver(viewModel.lifecycleObserver)
            waitFor { !viewModel.devicesFlow.value.isNullOrEmpty() && !viewModel.state.isLoading }

            // Expects the backend's device first, then the promo devices in DevicesUtils order, so
            // both the appending and the position are checked.
            assertEquals(
                listOf("device-1") + DevicesUtils.promoDevices(app).map { it.id },
                viewModel.devicesFlow.value!!.map { it.device.id }
            )
        } finally {
            // Pause, stop and destroy run in that order, as when the activity closes on a device.
            controller.pause().stop().destroy()
        }
    }

    /**
     * Polls the condition, idling the main looper between checks so posted work runs. The short
     * sleep gives background threads time to progress. The check fails with "timed out" after 20
     * seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
