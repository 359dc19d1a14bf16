/*
 * Drives the SDK architecture's managers end to end under Robolectric, each against the local
 * BackendServer and a signed-in pilot. setUp resets the Aircraft object, starts the SDK, goes
 * online, writes a temporary accounts file and starts Koin with the program's modules. Each test
 * then calls start, optionally editing the example data first, and resolves the manager it checks
 * from Koin. Telemetry tests also call linkAircraft so the device contracts receive key values.
 * Results are read back through ApiInterface, the DataStoreRepository or a UI state rather than
 * through the managers' fields, and tearDown signs out and cleans up.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.app_dji_v5.di.applicationModule
import com.dorsalix.icarus.app_dji_v5.di.restApiModule
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_location.locationModule
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.local.MetadataSyncState
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionsRepository
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionLoadingType
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_architecture.flight_record.point_provider.FlightPointProviderUseCase
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.product.ProductType
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.Velocity3D
import com.dorsalix.icarus.core_sdk_architecture.flight_record.maxHorizontalSpeed
import com.dorsalix.icarus.core_sdk_architecture.flight_record.maxVerticalSpeed
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.core_streaming.streamingModule
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_conductor_tracker.conductorTrackerModule
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.webrtc.webRTCModule
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.signOutAndStop
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/**
 * Missions, tasks, media metadata, IoT commands, team switching and the dock through the managers as sdkArchitectureModule builds them, with
 * the modules the program starts (KoinStarter), on the backend stand-in and the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SdkArchitectureJobsTest {
    /**
     * The Robolectric application context, handed to the SDK start, goOnline, pilotAccounts and
     * Koin.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Created in setUp and deleted in tearDown, so it exists only for the span of one test.
     */
    private lateinit var accounts: File

    /**
     * Resolves a Koin binding by its reified class, so callers write get<T>() without passing a
     * Class; it needs Koin started, so it works only after setUp.
     */
    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    /**
     * A getter rather than a stored value: each access resolves ApiInterface from Koin again.
     */
    private val api: ApiInterface get() = get()

    /** Starts the backend on the example data as [edit] changes it, then signs the pilot in. */
    private fun start(edit: (JsonObject) -> Unit = {}) {
        // The shared example data is parsed fresh on every call, so one test's edits never reach
        // another test.
        val data = JsonParser.parseString(File("stubs/backend/example-data.json").readText()).asJsonObject
        // The edit runs on the parsed tree before it is written out, so the server starts with the
        // edited data.
        edit(data)
        // Each call writes its own temp file for BackendServer.start.
        BackendServer.start(File.createTempFile("backend", ".json").apply { writeText(data.toString()) }, 0)
        runBlocking {
            get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1")
            // signIn returning is not taken as signed in: the flow is awaited until it emits true,
            // for at most 10 seconds, so later calls that need the session do not race the
            // sign-in.
            withTimeout(10_000) { get<IdentityRepository>().isSignedInFlow().first { it } }
            // The signed-in pilot, cached as the program caches him after GET user/{id}.
            get<DataStoreRepository>().setString("current_user", Gson().toJson(api.getUserById("user-1")))
        }
    }

    /** The register manager hears the linked aircraft's product type, which connects the device contracts. */
    private fun linkAircraft() {
        // init runs first, so the register manager is set up before the product type key is set
        // below.
        get<AutoflySDKRegisterManager>().init()
        // Registered and connected are set before the product type, so the key arrives for a
        // linked, connected aircraft.
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(ProductKey.KeyProductType, ProductType.M30_SERIES)
    }

    /**
     * Polls the condition every 50 ms, failing with "timed out: " plus what after 20 seconds; the
     * thread sleeps between polls, so the awaited work must progress on other threads or
     * dispatchers.
     */
    private fun await(what: String, condition: suspend () -> Boolean) = runBlocking {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // The deadline is checked only while the condition is false, so a condition already
            // true returns at once.
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(50)
        }
    }

    @Before
    fun setUp() {
        // Reset before the SDK starts and again in tearDown, so values a previous test set on the
        // Aircraft are not carried in.
        Aircraft.reset()
        // The SDK start, going online and the accounts file all come before startKoin, so Koin's
        // modules are created after them.
        startSdkAsTheAppDoes(app)
        goOnline(app)
        accounts = pilotAccounts(Files.createTempFile("accounts", ".json").toFile())
        // Koin is started per test, so each test gets fresh singletons from the same module list
        // the program uses.
        startKoin {
            androidContext(app)
            modules(
                dataStoreModule, restApiModule, moduleAWS, applicationModule, databaseModule, streamingModule,
                commonModule, managersModuleV5, sdkArchitectureModule, locationModule, webRTCModule,
                userConfigModule, analyticsModule, conductorTrackerModule,
            )
        }
    }

    @After
    fun tearDown() {
        signOutAndStop()
        accounts.delete()
        Aircraft.reset()
    }

    @Test
    fun waypointMissionsAreLoadedPageByPage() = runBlocking {
        // 60 more waypoint missions of the team: 61 in all, two pages of 50.
        start { data ->
            val missions = data.getAsJsonArray("missions")
            val template = missions[0].asJsonObject
            (1..60).forEach { i ->
                missions.add(template.deepCopy().apply {
                    addProperty("id", "mission-extra-$i")
                    addProperty("name", "Survey $i")
                    // createdAt grows by 1000 ms per copy, so the extra missions all have distinct
                    // times.
                    addProperty("createdAt", 1_700_000_000_000 + i * 1000L)
                })
            }
        }
        val repository = get<AutoflyMissionsRepository>()
        val db = get<MissionsDbUseCase>()

        // type = null with forceLoad = true loads from the first page; the counts are read from
        // the database, not from the repository.
        repository.loadMissions(type = null, forceLoad = true)
        assertEquals(50, db.getMissionsCount())
        assertTrue(get<AutoflyMissionUIManager>().uiState.isLoadMoreWaypointsAvailable)

        // The next load goes on from the page token: the last 11 arrive and no page is left.
        repository.loadMissions(type = null, forceLoad = false)
        assertEquals(61, db.getMissionsCount())
        assertFalse(get<AutoflyMissionUIManager>().uiState.isLoadMoreWaypointsAvailable)
        // mission-1 from the unedited example data is still found after both pages are stored,
        // with the name it has there.
        assertEquals("Roof survey", repository.getMissionById("mission-1", withRemoteCheck = false)?.missionName)
    }

    @Test
    fun loadingMoreOfOneMissionTypeLeavesTheOthersToLoad() = runBlocking {
        // 61 waypoint missions and no corridor missions: waypoints have a second page.
        start { data ->
            val missions = data.getAsJsonArray("missions")
            val template = missions[0].asJsonObject
            (1..60).forEach { i -> missions.add(template.deepCopy().apply { addProperty("id", "mission-extra-$i") }) }
        }
        val repository = get<AutoflyMissionsRepository>()
        repository.loadMissions(type = null, forceLoad = true)

        // A corridor load finds no corridor missions and must leave the waypoint flag as the first
        // load set it.
        repository.loadMissions(type = MissionLoadingType.Corridor, forceLoad = false)
        assertFalse(get<AutoflyMissionUIManager>().uiState.isLoadMoreCorridorAvailable)
        assertTrue(get<AutoflyMissionUIManager>().uiState.isLoadMoreWaypointsAvailable)
    }

    @Test
    fun eachLoadMoreOfAMissionTypeBringsItsNextPage() = runBlocking {
        // 120 corridor missions: pages of 50, 50 and 20.
        start { data ->
            val missions = data.getAsJsonArray("missions")
            val template = missions[0].asJsonObject
            (1..120).forEach { i -> missions.add(template.deepCopy().apply { addProperty("id", "corridor-$i"); addProperty("type", "corridor") }) }
        }
        val repository = get<AutoflyMissionsRepository>()
        // Neither load is forced and no waypoint load runs, so the database count of 100 is two
        // corridor pages of 50; 20 remain, so the flag stays true.
        repository.loadMissions(type = MissionLoadingType.Corridor, forceLoad = false)
        repository.loadMissions(type = MissionLoadingType.Corridor, forceLoad = false)
        assertEquals(100, get<MissionsDbUseCase>().getMissionsCount())
        assertTrue(get<AutoflyMissionUIManager>().uiState.isLoadMoreCorridorAvailable)
    }

    @Test
    fun aTaskOfTheJobIsAssignedToThePilotAndCompleted() = runBlocking {
        start { data ->
            val tasks = data.getAsJsonArray("tasks")
            val template = tasks[0].asJsonObject
            // An open task of the pilot's job, and one another pilot holds.
            tasks.add(template.deepCopy().apply { addProperty("id", "task-2"); remove("assignedId") })
            tasks.add(template.deepCopy().apply { addProperty("id", "task-3"); addProperty("assignedId", "user-2") })
        }
        val manager = get<AutoflyFlightTasksManager>()
        // The current user is set before loadJobs and the assign call below, which act for user-1.
        get<AutoflyUserRepository>().user = api.getUserById("user-1")

        manager.loadJobs(force = true)
        // loadJobs is not awaited itself, so the test polls the cache until task-3, the last task
        // added, is there.
        await("tasks of job-1 cached") { manager.flightJobsRepository.loadCachedTaskById("task-3") != null }

        // assignTaskToUser gives a Job; join waits for it, and the result is read back from the
        // server rather than from the cache.
        manager.assignTaskToUser("task-2").join()
        assertEquals("user-1", api.getFlightTaskById("task-2").assignedId)

        manager.changeTaskStatus("task-2", UserTaskStatus.COMPLETED).join()
        assertEquals(UserTaskStatus.COMPLETED, api.getFlightTaskById("task-2").status)

        // Only the pilot a task is assigned to may change its status.
        manager.changeTaskStatus("task-3", UserTaskStatus.COMPLETED).join()
        // task-3 keeps the status it has in the example data.
        assertEquals(UserTaskStatus.PUBLISHED, api.getFlightTaskById("task-3").status)
    }

    @Test
    fun theTasksAreClearedBeforeTheTaskListIsToldToReload() = runBlocking {
        start()
        val tasks = get<AutoflyFlightTasksRepository>()
        // force = true reads from the server; the unedited example data gives exactly one cached
        // task.
        tasks.loadTasksSuspend(force = true)
        assertEquals(1, tasks.loadCachedTasksLite()?.size)

        // A task list that reloads from the store the moment it hears of the change.
        val reloaded = CopyOnWriteArrayList<Int>()
        // Unconfined with UNDISPATCHED starts collecting at once on this thread, so the collector
        // is subscribed before onSignedOut runs and handles the event inline.
        val listening = launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            // runBlocking inside the collector reads the store at the moment of the event,
            // recording how many tasks are left then.
            tasks.updateTasksEvent.collect { reloaded += runBlocking { tasks.loadCachedTasksLite().orEmpty().size } }
        }
        tasks.onSignedOut()
        listening.cancel()
        // Exactly one event, and at that moment the store was already empty: the clearing happens
        // before the event is sent.
        assertEquals(listOf(0), reloaded.toList())
    }

    @Test
    fun aSelectedTasksFlightLogIsReadBackAndItsGeofenceWatched() = runBlocking {
        // The pilot has task geofencing, and task-1 keeps the drone within 40 m.
        start { data ->
            data.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("autoflyConfig")
                .add("features", JsonParser.parseString("""[{"id": "task_geofencing", "enabled": true}]"""))
            data.getAsJsonArray("tasks")[0].asJsonObject.add("context", JsonObject().apply { addProperty("maxDistance", 40) })
        }
        val tasks = get<AutoflyFlightTasksManager>()
        get<AutoflyUserRepository>().user = api.getUserById("user-1")
        tasks.loadJobs(force = true)
        await("task-1 cached") { tasks.flightJobsRepository.loadCachedTaskById("task-1") != null }

        // As the task list's click does: the path manager loads the task's flight history.
        val paths = get<AutoflyFlightPathManager>()
        // getTaskById gives the cached task-1; the path manager loads its flight history
        // asynchronously, which the next line polls for.
        paths.onTaskSelected(tasks.getTaskById("task-1"))
        await("route read back") { paths.flightPathRoutesFlow.value?.isNotEmpty() == true }
        val flight = paths.flightPathRoutesFlow.value!!.single()
        // The single flight's start and end are 600 000 ms apart, ten minutes.
        assertEquals(1_700_000_000_000 to 1_700_000_600_000, flight.history.startTime to flight.history.endTime)
        assertEquals(listOf(-33.8605 to 151.2108, -33.86025 to 151.2104, -33.86 to 151.21),
            flight.route.map { it.latitude to it.longitude })

        // And the tasks manager selects it: the geofence manager watches the task's limit (not active on the ground).
        tasks.onTaskSelected("task-1")
        await("the task's geofence watched") { get<AutoflyTaskGeofencingManager>().status is GeofencingStatus.NotActive }
    }

    @Test
    fun theUsersLoadSendsTheUserEventsAndGivesNullWhenItFails() = runBlocking {
        start()
        val users = get<AutoflyUserRepository>()
        val events = CopyOnWriteArrayList<FetchingStatus>()
        // Dispatchers.IO with UNDISPATCHED subscribes before getFetchedActualUser runs, so the
        // LOADING event is not missed; only FetchingStatusChange events are kept, by their
        // endpoint.
        val collecting = launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            get<AutoflyEventsManager>().eventFlow.collect { (it as? AutoflyEvent.FetchingStatusChange)?.endpoint?.let(events::add) }
        }
        assertEquals("user-1", users.getFetchedActualUser()?.id)
        // Events are added from the IO collector, so the test polls until two are recorded before
        // it compares them.
        await("user loaded event") { events.size >= 2 }
        // What TeamsViewModel and the devices home wait for: loading, then success with the cached and fetched teams.
        assertEquals(listOf(FetchingStatus.User(DataFetchStatus.LOADING), FetchingStatus.User(DataFetchStatus.SUCCESS, "team-1", "team-1")),
            events.toList())
        collecting.cancel()

        // With the server stopped the fetch fails, and getFetchedActualUser gives null instead of
        // throwing.
        BackendServer.stop()
        assertNull(users.getFetchedActualUser())
    }

    @Test
    fun localMediaMetadataMissingOnTheBackendIsSynced() = runBlocking {
        val now = System.currentTimeMillis()
        // Ids 1 to 3, each one minute older than the last, all for user-1 in team-1.
        val local = (1..3).map { i ->
            AutoflyMediaMetadata(id = i.toLong(), createdAt = now - i * 60_000L, djiFileName = "DJI_000$i.JPG",
                pilotId = "user-1", teamId = "team-1")
        }
        // The backend holds the first one already.
        start { data ->
            data.add("mediaMetadata", JsonArray().apply { add(Gson().toJsonTree(local[0])) })
        }
        // All three are stored locally, so two of them are missing on the server.
        get<MediaMetadataUseCase>().addMetadata(local)
        val manager = get<AutoflyMediaMetadataSyncManager>()

        // Started with the app; syncs when the metadata mapping completes, online and signed in.
        val owner = object : LifecycleOwner {
            // createUnsafe gives a registry without main-thread checks, so lifecycle events can be
            // sent from the test thread.
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        // The observer is added before ON_CREATE, so the manager receives the create event.
        owner.lifecycle.addObserver(manager.lifecycleObserver)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        await("metadata synced") {
            // The mapping-completed event is sent again on every poll until the server holds three
            // records, rather than once.
            get<AutoflyEventsManager>().provideEvent(AutoflyEvent.MetadataMappingCompleted)
            api.getImagesMetadata().items.orEmpty().size >= 3
        }
        assertEquals(3, api.getImagesMetadata().items.orEmpty().size)
        // Comparing the file-name set with a count of 3 shows the two missing records were added
        // and the existing one was not duplicated.
        assertEquals(local.map { it.djiFileName }.toSet(),
            api.getImagesMetadata().items.orEmpty().map { it.djiFileName }.toSet())
        // The resume point is kept for the pilot and his team.
        await("sync state saved") { get<DataStoreRepository>().getString("metadata_sync_states") != null }
        // The stored value is a JSON array of MetadataSyncState; single() requires exactly one
        // entry.
        val state = Gson().fromJson(get<DataStoreRepository>().getString("metadata_sync_states"),
            Array<MetadataSyncState>::class.java).single()
        assertEquals("user-1" to "team-1", state.userId to state.teamId)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    @Test
    fun anIotCommandIsTurnedIntoItsAction() {
        start()
        // The aircraft is connected, and a stream with full remote control runs.
        (get<SdkDeviceConnectionContract>() as SdkV5DeviceConnectionContractImpl).onDeviceConnectionChange(true)
        Aircraft.registered = true
        Aircraft.connected = true
        val streamManager = get<AutoflyBaseStreamManager>()
        // FULL_CONTROL lets the first command through; NO_BROADCAST is set for the second.
        streamManager.currentRemoteAccess = RemoteAccess.FULL_CONTROL
        val iot = get<IotViewModel>()
        val geofence = get<AutoflyDynamicGeofenceManager>()

        // The value 35 in the command text is read back from the geofence state as a Double.
        iot.executeCommand("Change dynamic geofence minHeight 35")
        assertEquals(35.0, geofence.stateFlow.value.minHeight, 0.0)

        // Without remote control the command is refused and nothing changes.
        streamManager.currentRemoteAccess = RemoteAccess.NO_BROADCAST
        // Under NO_BROADCAST, minHeight stays at 35 from the first command.
        iot.executeCommand("change dynamic geofence minHeight 50")
        assertEquals(35.0, geofence.stateFlow.value.minHeight, 0.0)
    }

    @Test
    fun aRecordedPointKeepsTheAircraftsAttitudeApartFromTheGimbals() = runBlocking {
        start()
        linkAircraft()
        // The aircraft pitched forward and banked, its gimbal tilted down.
        Aircraft.set(FlightControllerKey.KeyAircraftAttitude, Attitude(-8.0, 4.0, 90.0))
        Aircraft.set(GimbalKey.KeyGimbalAttitude, Attitude(-45.0, 0.0, 0.0))
        // Both contracts get their keys asynchronously, so the test waits until each has an
        // attitude before taking a point.
        await("both attitudes heard") { get<SdkDeviceTelemetryContract>().attitude != null && get<SdkDeviceGimbalContract>().attitude != null }

        val point = get<FlightPointProviderUseCase>().getPoint()
        // The aircraft's pitch and roll and the gimbal's pitch and roll land in separate fields of
        // the point, compared here as whole numbers.
        assertEquals(listOf(-8, 4, -45, 0), listOf(point.pitch, point.roll, point.gimPitch, point.gimRoll))
    }

    @Test
    fun aFlightsTopSpeedsAreTheHorizontalVectorsLengthAndTheVerticalAxis() = runBlocking {
        start()
        linkAircraft()
        // 3 m/s north, 4 m/s east, climbing at 2 m/s (the z axis points down).
        Aircraft.set(FlightControllerKey.KeyAircraftVelocity, Velocity3D(3.0, 4.0, -2.0))
        await("velocity heard") { get<SdkDeviceTelemetryContract>().velocity != null }

        val points = listOf(get<FlightPointProviderUseCase>().getPoint())
        assertEquals(5f to 2f, points.maxHorizontalSpeed() to points.maxVerticalSpeed())
    }

    @Test
    fun thePilotSwitchesToAnotherOfHisTeams() = runBlocking {
        start()
        get<AutoflyUserRepository>().user = api.getUserById("user-1")
        val teams = get<TeamsManager>()
        // single fails unless the pilot has exactly one team with id team-2.
        val office = teams.getTeams()!!.single { it.teamId == "team-2" }

        // switchTeamFlow returns the new team's name; the switch is then checked in the manager,
        // on the server and in the user repository.
        assertEquals("Office team", teams.switchTeamFlow(office))
        assertEquals("team-2", teams.currentTeam?.teamId)
        assertEquals("team-2", api.getUserById("user-1").activeTeamAndCompany?.teamId)
        assertEquals("team-2", get<AutoflyUserRepository>().user?.activeTeamAndCompany?.teamId)
    }

    @Test
    fun aTeamOfAnotherCompanyBringsThatCompany() = runBlocking {
        start { data ->
            data.getAsJsonArray("companies").add(JsonParser.parseString("""{"id": "company-2", "name": "Harbour Works"}"""))
            data.getAsJsonArray("teams").add(JsonParser.parseString(
                """{"teamId": "team-3", "teamName": "Harbour team", "userId": "user-1", "companyId": "company-2", "companyName": "Harbour Works"}"""))
        }
        get<AutoflyUserRepository>().user = api.getUserById("user-1")
        val companies = get<CompaniesViewModel>()
        // The company is loaded once before the switch, giving company-1, the company of the
        // pilot's current team.
        companies.companyRepository.loadCompanySuspend()
        assertEquals("company-1", companies.company?.id)

        val teams = get<TeamsManager>()
        teams.switchTeamFlow(teams.getTeams()!!.single { it.teamId == "team-3" })
        // What the team change asks of the company model.
        companies.loadCompanyIfNeed(true)
        await("the new team's company loaded") { companies.company?.id == "company-2" }
    }

    @Test
    fun theDockOpensForLandingAndClosesAfterwards() = runBlocking {
        start()
        val autostart = get<AutostartExecutor>()
        // single fails unless the user has exactly one device.
        val device = api.getListOfDevicesForUser().single()
        // The pilot picked the docked aircraft on the devices screen.
        get<DataStoreRepository>().setString("selected_device", Gson().toJson(device))

        // Only the autostart build talks to the dock.
        assertEquals(SkychargeExecuteResult.NO_NEED_TO_SEND, autostart.openBoxIfNeed())
        // CoreConfig.isAutostart is global state, so the finally block sets it back to false even
        // if an assertion fails.
        CoreConfig.isAutostart = true
        try {
            // With autostart on and a device that has a dock id, opening, querying the status and
            // closing all report SUCCESS.
            assertEquals(SkychargeExecuteResult.SUCCESS, autostart.openBoxIfNeed())
            assertEquals(SkychargeExecuteResult.SUCCESS, autostart.getSkychargeStatus())
            assertEquals(SkychargeExecuteResult.SUCCESS, autostart.closeBox())
            // An aircraft without a dock sends nothing.
            get<DataStoreRepository>().setString("selected_device", Gson().toJson(device.copy(skyChargeDeviceUUID = null)))
            // The copy has no skyChargeDeviceUUID, so closeBox returns NO_NEED_TO_SEND.
            assertEquals(SkychargeExecuteResult.NO_NEED_TO_SEND, autostart.closeBox())
        } finally {
            CoreConfig.isAutostart = false
        }
    }
}
