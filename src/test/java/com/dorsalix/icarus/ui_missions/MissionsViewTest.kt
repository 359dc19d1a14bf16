/*
 * Runs MissionsView in Robolectric against a local BackendServer loaded with the example data,
 * edited to hold three waypoint missions, with the app's Koin modules started and a pilot signed
 * in. setUp must run in order: reset the aircraft, start the backend, write the pilot accounts,
 * start Koin, then sign in and store the current user, because get only works once Koin is up and
 * the user lookup needs the sign-in. Each test drives the view or its managers and then polls with
 * await, which moves both Robolectric's main looper and the real clock so that work on the main
 * thread and on background threads both finish. The import tests read the backend and the
 * datastore directly to check what was sent or queued.
 */
package com.dorsalix.icarus.ui_missions

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.app_dji_v5.di.restApiModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_location.locationModule
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_streaming.streamingModule
import com.dorsalix.icarus.feature_atlas.atlasModule
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5.di.viewModelsModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManager
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManagerTest
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.di.kmzModule
import com.dorsalix.icarus.feature_elevation.GoogleElevationUseCase
import com.dorsalix.icarus.feature_elevation.MapboxElevationUseCase
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.webrtc.webRTCModule
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.MaterialHostActivity
import com.dorsalix.stubs.drone.signOutAndStop
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The missions view as the flight screen opens it for the drawer's LOAD_MISSION, with the managers
 * as the program's Koin modules build them, on the backend and sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MissionsViewTest {
    /**
     * The Robolectric application that gives Koin its Android context and is also used for the
     * network and popup shadows.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own temp file;
     * pilotAccounts fills it and tearDown deletes it.
     */
    private val accounts: File = File.createTempFile("accounts", ".json")

    /**
     * Looks T up in the global Koin context, so it fails if called before startKoin in setUp or
     * after tearDown stops it.
     */
    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        // Clears aircraft state that an earlier test may have left behind.
        Aircraft.reset()
        // The team's waypoint missions: the example one and two more; the company flies missions, not tasks.
        val data = JsonParser.parseString(File("stubs/backend/example-data.json").readText()).asJsonObject
        // Only the first company is edited.
        data.getAsJsonArray("companies")[0].asJsonObject.addProperty("useUserTask", false)
        val missions = data.getAsJsonArray("missions")
        // Adds two deep copies of the first mission, named Bridge and Antenna with ids mission-2
        // and mission-3, so the backend returns three missions in all.
        listOf("Bridge" to 2L, "Antenna" to 3L).forEach { (name, i) ->
            missions.add(missions[0].asJsonObject.deepCopy().apply {
                addProperty("id", "mission-$i")
                addProperty("name", name)
            })
        }
        // The edited JSON is written to its own temp file because the server is started from a
        // file, not from the parsed object.
        BackendServer.start(File.createTempFile("backend", ".json").apply { writeText(data.toString()) }, 0)
        pilotAccounts(accounts)
        // The modules are listed as the program uses them, and the inline module supplies the
        // three singletons that this list does not declare.
        startKoin {
            androidContext(app)
            modules(
                dataStoreModule, restApiModule, moduleAWS, databaseModule, streamingModule, commonModule, managersModuleV5,
                viewModelsModuleV5, kmzModule, sdkArchitectureModule, atlasModule, locationModule, webRTCModule,
                userConfigModule, analyticsModule,
                // What app_dji_v5's modules give these jobs: the screen state manager and the elevation services (unset).
                module {
                    single { AutoflyUIManager(get(), get()) }
                    single { GoogleElevationUseCase(get(), "") }
                    single { MapboxElevationUseCase(get(), "") }
                }
            )
        }
        // The user is fetched from the API after sign-in and stored as JSON under current_user;
        // screens that read the current user from the datastore see this value.
        runBlocking {
            get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1")
            get<DataStoreRepository>().setString("current_user", Gson().toJson(get<ApiInterface>().getUserById("user-1")))
        }
    }

    @After
    fun tearDown() {
        // Signs out and stops what setUp started; the backend data temp file is not deleted here.
        signOutAndStop()
        accounts.delete()
    }

    /**
     * Each round idles the main looper for 50 ms of Robolectric time and sleeps 50 ms of real
     * time; after 20 s of wall time, check throws an IllegalStateException that names what.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /**
     * Measures and lays the list out at a fixed 800 by 2000 so that its rows are bound before they
     * are read; only the children laid out in that height are read, and rows with no name view are
     * skipped.
     */
    private fun RecyclerView.names(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 2000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
    }

    @Test
    fun theDrawersLoadMissionOpensTheListSortsItAndOpensAMissionsDetails() {
        // LOAD_MISSION: the flight screen switches to the missions state and shows the view.
        // A screen switch is allowed a millisecond after the manager starts: both clocks (the JVM's and Robolectric's) move on.
        get<AutoflyUIManager>()
        // The first get creates the manager; only then do both clocks move on, so the switch comes
        // after the manager has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        Thread.sleep(5)
        get<AutoflyUIManager>().onMissionsClick()
        assertEquals(UIState.MISSIONS, get<AutoflyUIManager>().uiState.state)
        // The user's sort order, kept by the missions UI manager, orders the list the view shows.
        val uiManager = get<AutoflyMissionUIManager>()
        // The sort is set before the view exists, so the first list the view shows is already in
        // this order; the expected order Roof survey, Bridge, Antenna runs from R to B to A,
        // descending by name.
        uiManager.onSortTypeChange(MissionSortType.NAME_DEST)
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        val view = MissionsView(activity)
        activity.setContentView(view)

        // The selection screen lists the missions the backend returns, sorted.
        assertEquals(MissionUIScreen.SELECT_WAYPOINTS, uiManager.uiState.screen)
        val list = view.findViewById<RecyclerView>(R.id.missionsRecyclerView)
        // Waits until three rows are laid out before the order is checked, since the missions
        // arrive from the backend asynchronously.
        await("three missions listed") { list.names().size == 3 }
        assertEquals(listOf("Roof survey", "Bridge", "Antenna"), list.names())

        // A row selects its mission; the info button opens its details.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        await("Bridge selected") { get<AutoflyMissionStatusManager>().originSelectedMission?.id == "mission-2" }
        view.findViewById<View>(R.id.infoButton).performClick()
        await("details open") { uiManager.uiState.screen == MissionUIScreen.DETAILS }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.missionDetailsView).visibility)
    }

    @Test
    fun thePanelTakenOffTheScreenAndPutBackStillOpensAMissionsSettingsAndTheirChoices() {
        val view = openMissionsView()
        // Detached from the window and attached again, as a move between containers does.
        val content = view.parent as ViewGroup
        // Without an index, addView puts the view back as the last child of the content.
        content.removeView(view)
        content.addView(view)

        // A mission's details, then the settings from their edit button, then a setting's choices.
        val list = view.findViewById<RecyclerView>(R.id.missionsRecyclerView)
        await("three missions listed") { list.names().size == 3 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        await("a mission selected") { get<AutoflyMissionStatusManager>().originSelectedMission != null }
        view.findViewById<View>(R.id.infoButton).performClick()
        await("details open") { view.findViewById<View>(R.id.missionDetailsView).isShown }
        view.findViewById<View>(R.id.editButton).performClick()
        await("settings open") { view.findViewById<View>(R.id.missionConfigView).isShown }
        // The value view of the finish action row opens its choices as a popup window, which is
        // read through the application's shadow.
        view.findViewById<View>(R.id.finishAction).findViewById<View>(R.id.value).performClick()
        assertTrue(shadowOf(app).latestPopupWindow?.isShowing == true)
    }

    @Test
    fun aConfigOfferingTwoMissionApisShowsTheApiRowInTheSettings() {
        val view = openMissionsView()
        val configs = get<AutoflyMissionConfigManager>()
        // The config is replaced with a copy that offers two APIs; the settings are then opened
        // through the UI manager instead of a click.
        configs.updateConfig(configs.missionConfig.copy(availableAPIs = listOf(AutoflyMissionAPI.API2, AutoflyMissionAPI.API3)))
        get<AutoflyMissionUIManager>().handleEditMissionConfigClick()
        await("settings open") { view.findViewById<View>(R.id.missionConfigView).isShown }
        assertTrue(view.findViewById<View>(R.id.changeAPI).isShown)
    }

    @Test
    fun smartInspectChosenInTheTypePopupListsTheTemplate() {
        val view = openMissionsView()
        view.findViewById<View>(R.id.missionTypeButton).performClick()
        // The item is looked up in the newest popup, the one the type button just opened.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.smartInspectItem).performClick()
        // The backend's template, which has waypoints, is the smart inspect list.
        val list = view.findViewById<RecyclerView>(R.id.missionsRecyclerView)
        // The list must hold exactly the one template row, not the waypoint missions.
        await("the template listed") { list.names() == listOf("Blade inspection") }
        assertEquals(MissionUIScreen.SELECT_SI, get<AutoflyMissionUIManager>().uiState.screen)
    }

    /** A KMZ as the document picker hands it to the flight screen: unzipped, then parsed by the app's KMZManager. */
    private fun importedKmz() = KMZManagerTest().run {
        get<KMZManager>().getMissionFromKMZ(importKmz("route", mapOf("wpmz/template.kml" to template, "wpmz/waylines.wpml" to waylines)), "route.kmz")!!
    }

    private fun openMissionsView(): MissionsView {
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        return MissionsView(activity).also { activity.setContentView(it) }
    }

    /**
     * Reads the backend's missions directly, up to 100, with a null item list treated as empty.
     */
    private fun backendMissions() = runBlocking { get<ApiInterface>().getMissions(limit = 100).items.orEmpty() }

    /**
     * Returns the raw stored string, so callers compare it with JSON array text.
     */
    private fun notUploaded() = runBlocking { get<DataStoreRepository>().getString("not_uploaded_imported_mission_ids") }

    @Test
    fun anImportedKmzIsCreatedOnTheBackendAndListedAfterASync() {
        // Online before the view opens, so the import is sent at once and not queued.
        goOnline(app)
        val view = openMissionsView()
        val kmz = importedKmz()
        val name = kmz.mission.missionName!!

        view.handleImportedMission(kmz)
        await("created on the backend") { backendMissions().any { it.missionName == name } }
        // The backend's mission, under the id it gave, is the one selected.
        val created = backendMissions().single { it.missionName == name }
        // The backend assigns its own id, so the created mission is found by name rather than by
        // the import's id.
        assertNotEquals(kmz.mission.id, created.id)
        await("backend's mission selected") { get<AutoflyMissionStatusManager>().originSelectedMission?.id == created.id }

        // The list's sync button reloads the missions from the backend.
        view.missionsViewModel.loadMissions(true)
        val list = view.findViewById<RecyclerView>(R.id.missionsRecyclerView)
        await("imported mission listed") { name in list.names() }
        // Three missions from setUp plus the imported one.
        assertEquals(4, list.names().size)
    }

    @Test
    fun aKmzImportedOfflineIsQueuedAndSentOnceTheNetworkIsBack() {
        // No network: the active one has no transport.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network empty capabilities, so it has no transport.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val view = openMissionsView()
        val kmz = importedKmz()
        val name = kmz.mission.missionName!!

        view.handleImportedMission(kmz)
        // The queue holds exactly the import's id, as a one-item JSON array.
        await("queued") { notUploaded() == "[\"${kmz.mission.id}\"]" }
        assertFalse(backendMissions().any { it.missionName == name })

        // Back online, the next sync sends it and empties the queue.
        goOnline(app)
        view.missionsViewModel.loadMissions(true)
        // The queue is emptied only by this sync, which runs after the network is back.
        await("sent") { notUploaded() == "[]" }
        val created = backendMissions().single { it.missionName == name }
        assertNotEquals(kmz.mission.id, created.id)
        // The sync after lists the backend's copy once: the local one under the import's id is gone.
        val list = view.findViewById<RecyclerView>(R.id.missionsRecyclerView)
        view.missionsViewModel.loadMissions(true)
        // Requiring both one row with the name and four rows in all shows that the local copy
        // under the import's id is no longer listed beside the backend's copy.
        await("listed once") { list.names().count { it == name } == 1 && list.names().size == 4 }
    }
}
