/*
 * Robolectric tests that start the map's Koin graph with the program's modules and drive a
 * scripted aircraft, a local backend and a folder-backed S3 storage. setUp must run in order:
 * reset the aircraft, start the SDK and network, set the storage folder property before Amplify
 * starts, start the backend and atlas URLs, start Koin, store the current user, then report the
 * connection to the three contracts. The tests then set aircraft keys and poll the main looper
 * through await until the map, the street map or the upload worker shows the result. tearDown
 * undoes this state so the next test starts clean.
 */
package com.dorsalix.icarus.ui_map

import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.dorsalix.backend.BackendServer
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.app_dji_v5.di.restApiModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_location.locationModule
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIManager
import com.dorsalix.icarus.core_sdk_architecture.di.sdkArchitectureModule
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_streaming.streamingModule
import com.dorsalix.icarus.feature_atlas.AtlasConfig
import com.dorsalix.icarus.feature_atlas.AtlasManager
import com.dorsalix.icarus.feature_atlas.atlasModule
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.UploadFileManager
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.feature_dji_sdk_v5.di.managersModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5.di.viewModelsModuleV5
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.di.kmzModule
import com.dorsalix.icarus.feature_elevation.GoogleElevationUseCase
import com.dorsalix.icarus.feature_elevation.MapboxElevationUseCase
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerState
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerUploadWorker
import com.dorsalix.icarus.ui_map.di.autoflyMapModule
import com.dorsalix.icarus.ui_map.map.AutoflyMap
import com.dorsalix.icarus.ui_map.map.AutoflyMapDataManager
import com.dorsalix.icarus.ui_map.map.AutoflyMapViewModel
import com.dorsalix.icarus.ui_map.street_map.AutoflyStreetMap
import com.dorsalix.icarus.webrtc.webRTCModule
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.goOnline
import com.dorsalix.stubs.drone.pilotAccounts
import com.dorsalix.stubs.drone.MaterialHostActivity
import com.dorsalix.stubs.drone.signOutAndStop
import com.google.gson.Gson
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.locationcomponent.location
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * The flight screen's map as the program joins it: autoflyMapModule with the modules the program
 * starts, the aircraft stand-in behind the SDK, the backend and sign-in stand-ins, and S3 as the
 * storage stand-in's folder.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MapJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own temporary folder for
     * accounts, backend data and S3 files, and tearDown deletes it.
     */
    private val folder: File = Files.createTempDirectory("map-jobs").toFile()

    /**
     * Resolves from the global Koin context, so it works only after startKoin in setUp has run.
     */
    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun setUp() {
        // Clears aircraft values left by another test before the SDK starts against them.
        Aircraft.reset()
        startSdkAsTheAppDoes(app)
        goOnline(app, wifi = false)
        pilotAccounts(File(folder, "accounts.json"))
        // Set before AmplifyStarter.init; the upload test reads the folder back from
        // AWSS3StoragePlugin.configured instead of assuming this path, because Amplify is
        // configured only once a run.
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, File(folder, "s3").path)
        AmplifyStarter.init(app)
        // The backend gets a copy inside the per-test folder, so the example data file under stubs
        // is only read.
        BackendServer.start(File(folder, "backend.json").apply {
            writeText(File("stubs/backend/example-data.json").readText())
        }, 0)
        // Both properties must come from the test run; the !! makes setUp fail at once when either
        // is missing.
        AtlasConfig.ATLAS_API_BASE_URL = System.getProperty("autofly.atlas.files.url")!!
        AtlasConfig.ATLAS_MODELS_URL = System.getProperty("autofly.atlas.models.url")!!
        startKoin {
            androidContext(app)
            // WorkManager stays initialized across tests in the process, so only the first test
            // installs Koin's worker factory; later tests reuse it.
            if (!WorkManager.isInitialized()) workManagerFactory()
            modules(
                dataStoreModule, restApiModule, moduleAWS, databaseModule, streamingModule, commonModule, managersModuleV5,
                viewModelsModuleV5, kmzModule, sdkArchitectureModule, autoflyMapModule, atlasModule,
                locationModule, webRTCModule, userConfigModule, analyticsModule,
                // What app_dji_v5's modules give these jobs: the screen state manager, the elevation
                // services (unset) and the uploader under the name the worker asks for.
                module {
                    single { AutoflyUIManager(get(), get()) }
                    single { GoogleElevationUseCase(get(), "") }
                    single { MapboxElevationUseCase(get(), "") }
                    // The name of this upload manager is the first path segment that
                    // aCustomLayerIsStoredAndUploaded expects in storage.
                    single(named("atlasAsset")) { UploadFileManager("autofly-uploads") }
                }
            )
        }
        // setString and getUserById suspend; the backend's user-1 is cached as JSON under
        // current_user before any test reads it.
        runBlocking {
            get<DataStoreRepository>().setString("current_user", Gson().toJson(get<ApiInterface>().getUserById("user-1")))
        }
        // The aircraft is linked: the contracts hear it as RegisterSDKManager tells them after
        // registration (which the stand-in refuses).
        Aircraft.registered = true
        // Comes after startKoin because the three contracts below are resolved from Koin; each is
        // told the device is connected.
        Aircraft.connected = true
        get<SdkDeviceConnectionContract>().onDeviceConnectionChange(true)
        get<SdkDeviceTelemetryContract>().onDeviceConnectionChange(true)
        get<SdkDeviceGimbalContract>().onDeviceConnectionChange(true)
    }

    @After
    fun tearDown() {
        signOutAndStop()
        // Cleared so the next test sets its own storage folder before Amplify starts.
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
        folder.deleteRecursively()
        // Reset again so aircraft keys set here do not leak into other test classes.
        Aircraft.reset()
    }

    /**
     * Runs tasks on Robolectric's paused main looper that fall due within the given looper time
     * (500 ms by default).
     */
    private fun idle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The same [view] is detached from [activity]'s window and attached again. */
    private fun leaveAndComeBack(activity: Activity, view: View) {
        // A blank view replaces the map so the map is detached, and idle lets the detach callbacks
        // run before the same view is attached again.
        activity.setContentView(View(activity))
        idle()
        activity.setContentView(view)
        idle()
    }

    /** Runs the main looper while the managers' own coroutines work, until [done]. */
    private fun await(what: String, done: () -> Boolean) {
        // A 20-second wall-clock limit; on timeout, check throws IllegalStateException naming what
        // was awaited.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            // idle(50) runs main-thread work, and the sleep gives coroutines on other threads real
            // time; a result those threads post back to the main thread needs both.
            idle(50)
            Thread.sleep(50)
        }
    }

    @Test
    fun theDroneMarkerFollowsTheAircraftsTelemetry() {
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        val map = AutoflyMap(activity)
        activity.setContentView(map)
        idle()
        // Looked up after idle so the map's layout has been inflated.
        val mapView = map.findViewById<MapView>(R.id.mapView)

        // LocationCoordinate3D takes latitude first while Point.fromLngLat takes longitude first,
        // so (-33.0, 151.0, 50.0) must appear as fromLngLat(151.0, -33.0); the altitude is never
        // compared.
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(-33.0, 151.0, 50.0))
        await("puck at the first location") { mapView.location.puckPosition == Point.fromLngLat(151.0, -33.0) }

        // A second fix checks that the puck moves rather than keeping the first point; the compare
        // is exact, so 151.002 and -33.001 must pass through unchanged.
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(-33.001, 151.002, 60.0))
        await("puck at the second location") { mapView.location.puckPosition == Point.fromLngLat(151.002, -33.001) }
    }

    @Test
    fun theMapStillFollowsTheAircraftAfterLeavingTheWindowAndComingBack() {
        val activity = Robolectric.buildActivity(MaterialHostActivity::class.java).setup().get()
        val map = AutoflyMap(activity)
        activity.setContentView(map)
        idle()
        // The map is detached and reattached before any telemetry arrives, so the puck can be
        // placed only by listening that resumes after reattaching.
        leaveAndComeBack(activity, map)

        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(-33.0, 151.0, 50.0))
        val mapView = map.findViewById<MapView>(R.id.mapView)
        await("puck at the location") { mapView.location.puckPosition == Point.fromLngLat(151.0, -33.0) }
    }

    @Test
    fun theStreetMapStillDrawsTheHomePointAfterLeavingTheWindowAndComingBack() {
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        val controller = Robolectric.buildActivity(MaterialHostActivity::class.java).setup()
        val activity = controller.get()
        val streetMap = AutoflyStreetMap(activity)
        activity.setContentView(streetMap)
        idle()
        leaveAndComeBack(activity, streetMap)

        // The flight screen's map listens to the aircraft; the street map draws its home point.
        get<AutoflyMapDataManager>().startListening()
        Aircraft.set(FlightControllerKey.KeyHomeLocation, LocationCoordinate2D(-33.0, 151.0))
        // The style is read again on each poll because it may still be null; the safe calls and
        // orEmpty count a missing style or source as not done yet.
        val style = { streetMap.findViewById<MapView>(R.id.mapView).mapboxMap.getStyle() }
        await("home point on the street map") {
            style()?.getSourceAs<GeoJsonSource>("MARKERS_SOURCE_ID")?.features.orEmpty()
                .any { it.geometry() == Point.fromLngLat(151.0, -33.0) }
        }
        controller.pause().stop().destroy()
    }

    @Test
    fun aCustomLayerIsStoredAndUploaded() {
        // Signs in so the identity id used in the upload path exists.
        runBlocking { get<IdentityRepository>().signIn("pilot@example.com", "Right-Pass-1") }
        runBlocking { get<DataStoreRepository>().setString("selected_device_id", "device-1") }
        // The name "My Drone" shows up in the stored file name as "My_Drone", with the space
        // turned into an underscore.
        runBlocking { get<DataStoreRepository>().setString("selected_device_name", "My Drone") }
        // The atlas folder as the atlas content worker leaves it after the program starts.
        runBlocking { get<AtlasManager>().downloadAndStoreDataToFile() }
        val viewModel = get<AutoflyMapViewModel>()

        // The user marks the drone's position, then a point on the map, and saves the layer.
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(-33.0, 151.0, 50.0))
        // addDroneMarker reads the aircraft location set above; idle lets the InEdit state be
        // posted, and single() requires exactly one point.
        viewModel.addDroneMarker()
        idle()
        val dronePoint = (viewModel.customLayerMarkers.value as CustomLayerState.InEdit).points.single()
        assertEquals(Point.fromLngLat(151.0, -33.0), dronePoint)
        val points = listOf(dronePoint, Point.fromLngLat(151.01, -33.01))
        viewModel.saveLayer(points)

        // get() blocks on the future; lastOrNull takes the last work listed under the worker's
        // tag, or null while none is enqueued.
        val work = { WorkManager.getInstance(app).getWorkInfosByTag(CustomLayerUploadWorker.TAG).get().lastOrNull() }
        // isFinished also holds for failed or cancelled work, so the next line checks for success
        // separately.
        await("upload worker finished") { work()?.state?.isFinished == true }
        assertEquals(WorkInfo.State.SUCCEEDED, work()!!.state)

        // Stored with the atlas assets as a temporary asset named after the device, as GeoJSON.
        val saved = viewModel.customLayerMarkers.value as CustomLayerState.Saved
        // The file is named by the saved layer's id under filesDir/atlas_assets.
        val stored = File(app.filesDir, "atlas_assets/${saved.layer.id}.geojson")
        assertTrue(stored.name, stored.name.startsWith("My_Drone-Autofly-"))
        // The stored GeoJSON must give back both points in the order they were saved.
        assertEquals(points, FeatureCollection.fromJson(stored.readText()).features()!!.map { it.geometry() })

        // Uploaded to assets_input/<identity>/atlas-asset-<time>/<name>, in the folder the storage
        // stand-in was configured with (Amplify is configured once a run).
        val storage = AWSS3StoragePlugin.configured!!.folder!!
        // Exactly one file with the stored name must exist anywhere under the storage folder; none
        // or several fail single.
        val landed = storage.walkTopDown().single { it.isFile && it.name == stored.name }
        assertArrayEquals(stored.readBytes(), landed.readBytes())
        // parentFile twice skips the atlas-asset-<time> folder, so the time does not matter:
        // storage/autofly-uploads/assets_input/<id>/atlas-asset-123/name gives
        // autofly-uploads/assets_input/<id>.
        assertEquals(
            "autofly-uploads/assets_input/${AutoflyIdentityManager.getIdentityId()}",
            landed.parentFile.parentFile.relativeTo(storage).path
        )
    }
}
