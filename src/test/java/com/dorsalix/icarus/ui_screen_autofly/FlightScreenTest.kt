package com.dorsalix.icarus.ui_screen_autofly

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightInspector
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManager
import com.dorsalix.icarus.feature_aws.AmplifyStarter
import java.nio.file.Files
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.app_dji_v5.ui.AutoflyFragment
import com.dorsalix.icarus.app_dji_v5.ui.MainActivity
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorLineFit
import com.dorsalix.icarus.core_models.local.screen.ConductorTrackState
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.ui_screen_autofly.videointeractor.AutoflyVideoInteractor
import com.dorsalix.icarus.ui_screen_autofly.videointeractor.VerticalEvSlider
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import dji.sdk.keyvalue.value.camera.LaserMeasureInformation
import dji.sdk.keyvalue.value.camera.LaserMeasureState
import dji.v5.common.error.DJICommonError
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.core_models.local.screen.LeftPanelGroupId
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.backend.WhipServer
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.ui_dialogs.ConfirmSliderDialogFragment
import com.dorsalix.icarus.ui_common.MissionExecutingCard
import com.dorsalix.icarus.ui_common.OverlayMenu
import com.dorsalix.icarus.ui_common.OverlayMenuListener
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneView
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.ui_drawer.DrawerSliderActionsExecutor
import com.dorsalix.icarus.ui_drawer.SliderAction
import com.dorsalix.icarus.ui_drawer.SliderActionWithParam
import com.dorsalix.icarus.webrtc.WhipClient
import com.dorsalix.stubs.agora.ShadowRtcEngineImpl
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaRepository
import com.dorsalix.icarus.ui_media.SyncMediaService
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.grantManifestPermissions
import com.dorsalix.stubs.drone.CameraImage
import com.dorsalix.stubs.drone.resetComposeFrames
import com.dorsalix.stubs.drone.resetWorkManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.dorsalix.stubs.drone.signInPilotOnTheBackend
import com.dorsalix.stubs.drone.signOutAndStop
import com.google.gson.JsonObject
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.PayloadKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraMode
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckDataSource
import kotlin.concurrent.thread
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.PhotoFileFormat
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.manager.SDKManager
import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState
import dji.v5.manager.interfaces.SDKManagerCallback
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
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
    private lateinit var controller: ActivityController<out FragmentActivity>
    private lateinit var screen: AutoflyFragment
    private var signedIn = false

    @Before
    fun setUp() {
        resetComposeFrames()
        Aircraft.reset()
        resetWorkManager()
        KoinStarter(app)
    }

    @After
    fun tearDown() {
        // The screen closed, so that nothing the test left running still updates its views.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        if (signedIn) signOutAndStop() else stopKoin()
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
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
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller.get()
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
        open()
        // The aircraft reports where it flies (the distance from home is reckoned at each report).
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.001, 8.0, 120.0))

        // The battery reaches the screen state of AutoflyDroneViewModel and the top panel shows it, and follows it.
        await("battery on the top panel") { texts().contains("76%") }
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 54)
        await("the battery's change on the top panel") { texts().contains("54%") }
        assertEquals(true, screen.droneViewModel.state.value.topPanel.isConnected)
        // Height and distance from home, from the aircraft's location, on the telemetry panel.
        await("height and distance from home") { texts().containsAll(listOf("120.0", "111.2")) }
        // The camera turns to its zoom lens: the zoom slider shows.
        Aircraft.set(CameraKey.KeyCameraVideoStreamSource, CameraVideoStreamSourceType.ZOOM_CAMERA)
        Aircraft.set(CameraKey.KeyCameraZoomRatios, 2.0)
        await("the zoom slider") { activity.findViewById<View>(R.id.zoomView).isShown }
    }

    @Test
    fun theTelemetryPanelTakenOffTheScreenAndPutBackStillFollowsTheAircraft() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyHomeLocation, LocationCoordinate2D(47.0, 8.0))
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.001, 8.0, 120.0))
        open()
        await("height on the telemetry panel") { texts().contains("120.0") }

        // Detached from the window and attached again, as a move between containers does.
        val panel = screen.telemetryView!!
        putBack(panel)
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.001, 8.0, 130.0))
        await("the new height on the panel put back") { texts().contains("130.0") }
    }

    @Test
    fun anAircraftAlreadyOnIsReportedOnceTheSdkIsRegistered() {
        // The aircraft's state is there before the SDK links to it (as from the aircraft file)
        Aircraft.connected = true
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 76)
        open()

        Aircraft.registered = true
        await("battery on the top panel") { texts().contains("76%") }
        assertEquals(true, screen.droneViewModel.state.value.topPanel.isConnected)
    }

    @Test
    fun thePhotoFormatsTheCameraOffersAreListedAndThePickedOneReachesTheAircraft() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(CameraKey.KeyPhotoFileFormatRange, listOf(PhotoFileFormat.JPEG, PhotoFileFormat.RAW, PhotoFileFormat.RAW_JPEG))
        Aircraft.set(CameraKey.KeyPhotoFileFormat, PhotoFileFormat.JPEG)
        open()

        screen.showCameraSettingsPopup()
        // The pilot scrolls the settings list down to the photo format.
        await("the camera settings") { popupText("Image ratio") != null }
        fun scrollOn(text: String) = generateSequence(popupText(text)) { it.parent as? View }.filterIsInstance<RecyclerView>().first().let { it.scrollBy(0, it.height) }
        scrollOn("Image ratio")
        await("the photo format row") { popupText("Photo format") != null }
        clickRow(popupText("Photo format")!!)
        // The aircraft's formats are listed; the last one below the fold of the small popup.
        await("the photo formats") { listOf("JPEG", "RAW").all { popupText(it) != null } }
        scrollOn("RAW")
        await("the last photo format") { popupText("JPEG+RAW") != null }
        clickRow(popupText("JPEG+RAW")!!)
        await("the format on the aircraft") { Aircraft.get(CameraKey.KeyPhotoFileFormat) == PhotoFileFormat.RAW_JPEG }
    }

    @Test
    fun theCameraTabKeepsAHyperLightPhotoModeTheCameraIsIn() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(CameraKey.KeyCameraMode, CameraMode.PHOTO_HYPER_LIGHT)
        open()

        screen.showCameraSettingsPopup()
        await("the camera settings") { popupText("Image ratio") != null }
        // On the photo tab already, the pilot taps its icon: the camera stays in its photo mode.
        popupText("Image ratio")!!.rootView.findViewById<View>(R.id.iconCamera).performClick()
        idle(1000)
        assertEquals(CameraMode.PHOTO_HYPER_LIGHT, Aircraft.get(CameraKey.KeyCameraMode))
    }

    @Test
    fun fromVideoOverTheSettingsTabTheCameraTabTurnsTheCameraToPhotos() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(CameraKey.KeyCameraMode, CameraMode.VIDEO_NORMAL)
        open()

        screen.showCameraSettingsPopup()
        await("the video settings") { popupText("Frame rate") != null }
        val tabs = popupText("Frame rate")!!.rootView
        tabs.findViewById<View>(R.id.iconSettings).performClick()
        tabs.findViewById<View>(R.id.iconCamera).performClick()
        await("photo mode on the aircraft") { Aircraft.get(CameraKey.KeyCameraMode) == CameraMode.PHOTO_NORMAL }
    }

    /** A click on the list row (the nearest clickable view) that holds [text]. */
    private fun clickRow(text: View) = generateSequence(text) { it.parent as? View }.first { it.isClickable }.performClick()

    /** A text view showing [text] in a window of its own (a popup). */
    private fun popupText(text: String): View? = WindowManagerGlobal.getInstance().let { wmg -> wmg.viewRootNames.mapNotNull { wmg.getRootView(it) } }
        .filter { it !== activity.window.decorView }.flatMap { views(it) }.firstOrNull { it.isShown && it is TextView && it.text.toString() == text }

    @Test
    fun theSyncFolderNameConfirmedOverTheFlightScreenStartsTheMediaSync() {
        Aircraft.loadFile(File("stubs/robolectric/aircraft.example.json"))
        Aircraft.registered = true
        open()
        // The name dialog's confirm, as the drawer's "Sync all" opens it over the flight screen
        KoinJavaComponent.get<AutoflyMediaRepository<*>>(AutoflyMediaRepository::class.java).folderNameAccepted("Bridge inspection")
        await("the media sync started") { shadowOf(app).peekNextStartedService()?.component?.className == SyncMediaService::class.java.name }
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
    fun theConductorControlTracksThreePowerLinesInTheCameraFrames() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyIsFlying, true)
        Aircraft.cameraImage = powerLines(3)
        // The user's config, as the user repository keeps it, gives the conductor tracker feature.
        runBlocking {
            KoinJavaComponent.get<DataStoreRepository>(DataStoreRepository::class.java).setString("current_user",
                """{"id": "user-1", "autoflyConfig": {"features": [{"id": "conductor_tracker", "enabled": true}]}}""")
        }
        open()

        await("the conductor control") { composeNode("Conductor") != null }
        clickCompose("Conductor")
        // The camera's frames reach the tracker through the video manager and the frames manager.
        val tracker = KoinJavaComponent.get<ConductorTrackerManager>(ConductorTrackerManager::class.java)
        await("three lines tracked") { tracker.trackState.value.let { it.status == "TRACKING" && it.fits?.size == 3 } }

        // The laser's distance measured, the aircraft's link handed to the DJI manager (as MainActivity's register view
        // model does): the autopilot is ready, and "Conductor start" flies it with the aircraft's virtual sticks.
        Aircraft.set(CameraKey.KeyLaserMeasureInformation, LaserMeasureInformation(null, 25.0, null, LaserMeasureState.NORMAL))
        clickCompose("Conductor focus measure")
        screen.droneViewModel.djiManager.initProduct(true)
        val autopilot = get<ConductorAutopilotExecutor>()
        await("the autopilot ready") { autopilot.state.value.phase == ConductorAutopilotPhase.READY }
        clickCompose("Conductor start")
        val sticks = Aircraft.virtualSticks
        await("the forward stick received") { autopilot.state.value.phase == ConductorAutopilotPhase.ENGAGED && sticks.right.verticalPosition > 0 }
        assertEquals(true, Aircraft.get(FlightControllerKey.KeyVirtualStickEnabled))

        // Paused (the control offers no other way out while engaged), the virtual sticks are disabled; sticks sent then are refused.
        clickCompose("Conductor pause")
        await("the virtual sticks disabled") { Aircraft.get(FlightControllerKey.KeyVirtualStickEnabled) == false }
        val lateral = sticks.right.horizontalPosition
        VirtualStickManager.getInstance().rightStick.horizontalPosition = lateral + 100
        assertEquals(lateral, sticks.right.horizontalPosition)
        assertEquals(DJICommonError.EXECUTION_FAILED, sticks.refusal?.errorCode())
    }

    @Test
    fun framesWithNoPowerLinesAreNotTracked() {
        val frames = KoinJavaComponent.get<AutoflyFramesManager>(AutoflyFramesManager::class.java)
        val tracker = KoinJavaComponent.get<ConductorTrackerManager>(ConductorTrackerManager::class.java)
        tracker.start()
        val image = powerLines(0)
        val frame = image.luma.copyOf(image.width * image.height * 3 / 2)
        // As the video manager hands them on, 4:2:0 frames with the stream's format name.
        repeat(12) {
            frames.onNewFrame(YuvData("YUV420_888", frame, image.width, image.height))
            Thread.sleep(100)
            assertNotEquals("TRACKING", tracker.trackState.value.status)
        }
        await("no lines reported") { tracker.trackState.value.status == "NO LINES" }
    }

    /** A grey sky with some noise, crossed top to bottom by [lines] bright wires. */
    private fun powerLines(lines: Int, width: Int = 960, height: Int = 540): CameraImage {
        val random = Random(1)
        val luma = ByteArray(width * height) { (90 + random.nextInt(12)).toByte() }
        for (i in 1..lines) for (y in 0 until height) {
            val x = width * i / (lines + 1) + y / 20
            for (dx in -1..1) luma[y * width + x + dx] = 170.toByte()
        }
        return CameraImage(width, height, luma)
    }

    private fun composeNode(text: String): SemanticsNode? = views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
        .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
        .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    private fun clickCompose(text: String) {
        var node = composeNode(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle(500)
    }

    private fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequence {
        yield(n)
        n.children.forEach { yieldAll(nodes(it)) }
    }

    @Test
    fun anUploadedMissionStartsPausesResumesAndStops() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(CameraKey.KeyCameraType, CameraType.M30T)
        Aircraft.set(FlightControllerKey.KeyIsFlying, true)
        open()
        val status = KoinJavaComponent.get<AutoflyMissionStatusManager>(AutoflyMissionStatusManager::class.java)
        fun shown() = screen.droneViewModel.missionButtonFlow.value.status
        // The pilot picks the backend's "Roof survey" in the missions view and confirms its start (the card's hold).
        val data = JsonParser.parseString(File("stubs/backend/example-data.json").readText()).asJsonObject
        status.updateSelectedMission(Gson().fromJson(data.getAsJsonArray("missions")[0], Mission::class.java))
        screen.missionsViewModel.onStartMissionConfirmed()
        // The mission button shows the state: the mission is uploaded, ready, then started.
        await("mission in progress") { shown() == "In progress" }
        assertEquals("Roofsurvey.kmz", File(Aircraft.uploadedMissions.single()).name)
        // The mission button, tapped while the mission runs, shows the running mission's card. (MainActivity's
        // register view model hands the aircraft's link to the DJI manager, whose flying state shows the button; here the test does.)
        screen.droneViewModel.djiManager.initProduct(true)
        val button = views(activity.findViewById(com.dorsalix.icarus.app_dji_v5.R.id.missionButtonComposeView)).filterIsInstance<ViewRootForTest>().single()
        fun tap() = nodes(button.semanticsOwner.unmergedRootSemanticsNode).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
        await("the mission button") { tap() != null }
        tap()!!.config[SemanticsActions.OnClick].action!!.invoke()
        await("the running mission's card") { views(activity.window.decorView).any { it is MissionExecutingCard && it.isShown } }

        // The drawer's pause, resume and stop.
        screen.missionsViewModel.pauseMission()
        await("mission paused") { shown() == "Paused" }
        assertEquals(WaypointMissionExecuteState.INTERRUPTED, Aircraft.missionState)
        screen.missionsViewModel.resumeMission()
        await("mission resumed") { shown() == "In progress" }
        screen.missionsViewModel.stopMission()
        // Stopped, the aircraft is ready again and the app has let the mission go: ready for an upload.
        await("mission stopped") { shown() == "Ready to upload" }
        assertEquals(WaypointMissionExecuteState.READY, Aircraft.missionState)
        assertEquals("Mission stopped", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun whatTheMissionStateDoesNotAllowIsRefusedWithTheAppsMessage() {
        Aircraft.registered = true
        Aircraft.connected = true
        open()
        // Nothing uploaded: the aircraft refuses the start and the app says so.
        screen.lifecycleScope.launch { screen.missionsViewModel.startMissionSuspend() }
        await("start refused") { ShadowToast.getTextOfLatestToast() == "Error starting mission: Start Failed . Please upload mission" }
        // Nothing running: nothing to pause.
        screen.missionsViewModel.pauseMission()
        await("pause refused") { ShadowToast.getTextOfLatestToast() == "Unable to stop task. Check aircraft" }
        assertEquals(WaypointMissionExecuteState.IDLE, Aircraft.missionState)
        assertEquals(BaseMissionState.IDLE, KoinJavaComponent.get<AutoflyMissionStatusManager>(AutoflyMissionStatusManager::class.java).missionStatus.status)
    }

    @Test
    fun aSpokenTextAndAnAudioFileReachTheMegaphoneWithProgressAndPlay() {
        Aircraft.registered = true
        Aircraft.connected = true
        // The aircraft carries a megaphone on its top port.
        Aircraft.set(PayloadKey.KeyConnection, true, ComponentIndexType.UP.value())
        open()
        // MainActivity hands the app's lifecycle to the megaphone manager; here the test does.
        activity.lifecycle.addObserver(screen.megaphoneManager.appLifecycleObserver)
        await("the megaphone in the left panel") { megaphoneInLeftPanel() }
        val progress = CopyOnWriteArrayList<Int>()
        // Unconfined: the collector runs in the updating thread, so no value is replaced before it is read.
        val watching = CoroutineScope(Dispatchers.Unconfined).launch {
            screen.megaphoneManager.stateFlow!!.collect { state -> state?.uploadProgress?.let { if (progress.lastOrNull() != it) progress += it } }
        }
        screen.toggleMegaphone()
        idle(300)
        // The app holds all-files access (Robolectric's app ops allow it), so no permission is asked for.
        assertNull(popupText("Missing permission"))
        val panel = screen.megaphoneView!!
        panel.callback!!.onWorkModeClick(MegaphoneWorkMode.TTS)
        await("text mode") { panel.findViewById<View>(R.id.ttsControls).isShown }

        // A blank text is not sent and stays in the field.
        panel.findViewById<EditText>(R.id.ttsInput).setText("   ")
        panel.findViewById<View>(R.id.ttsSubmitButton).performClick()
        idle(300)
        assertEquals("   ", panel.findViewById<EditText>(R.id.ttsInput).text.toString())
        assertEquals(null, Aircraft.megaphone.sound)
        panel.findViewById<EditText>(R.id.ttsInput).setText("Please leave the area")
        panel.findViewById<View>(R.id.ttsSubmitButton).performClick()
        await("text sent") { label(panel, R.id.statusLabel) == "IDLE, upload progress 100" }
        assertEquals("Please leave the area", String(Aircraft.megaphone.sound!!))
        panel.findViewById<View>(R.id.playStopButton).performClick()
        await("text playing") { label(panel, R.id.statusLabel).startsWith("PLAYING") }
        panel.findViewById<View>(R.id.playStopButton).performClick()
        await("stopped") { label(panel, R.id.statusLabel).startsWith("IDLE") }

        // An audio file picked in file mode: sent in three chunks, then played (auto play is on).
        panel.callback!!.onWorkModeClick(MegaphoneWorkMode.VOICE)
        val siren = File(app.cacheDir, "picked/siren.wav").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000) { it.toByte() }) }
        await("file mode") { panel.findViewById<View>(R.id.selectFileButtonLayout).isShown }
        // The panel's file button opens the document picker (Robolectric cannot answer its all-files
        // access check), and the picker returns the chosen file.
        screen.megaphoneAudioSelectLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"))
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(siren)))
        await("file playing") { label(panel, R.id.statusLabel) == "PLAYING" && label(panel, R.id.currentFileLabel) == "siren.wav" }
        await("progress 34, 68, 100") { progress.takeLast(3) == listOf(34, 68, 100) }
        assertEquals(siren.readBytes().toList(), Aircraft.megaphone.sound!!.toList())
        watching.cancel()
    }

    @Test
    fun withNoMegaphoneThePanelOffersNone() {
        Aircraft.registered = true
        Aircraft.connected = true
        open()
        activity.lifecycle.addObserver(screen.megaphoneManager.appLifecycleObserver)
        idle(1000)
        // No payload: the left panel has no megaphone, and a panel opened from the top bar closes on the next refresh.
        assertEquals(false, megaphoneInLeftPanel())
        assertEquals(false, screen.megaphoneManager.state!!.isMegaphoneAvailable)
        screen.toggleMegaphone()
        assertNotNull(screen.megaphoneView)
        screen.updateViewsVisibility()
        assertNull(screen.megaphoneView)
    }

    @Test
    fun backInFileModeAfterTextModeTheMegaphoneShowsItsRecentFilesGroupAgain() {
        val panel = openMegaphonePanel()
        panel.callback!!.onWorkModeClick(MegaphoneWorkMode.TTS)
        await("text mode") { panel.findViewById<View>(R.id.ttsControls).isShown }
        panel.callback!!.onWorkModeClick(MegaphoneWorkMode.VOICE)
        await("file mode") { panel.findViewById<View>(R.id.selectFileButtonLayout).isShown }
        // No file used yet: the empty list's group shows again, which text mode had hidden.
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.emptyRecentGroup).visibility)
    }

    private fun megaphoneInLeftPanel() = screen.droneViewModel.leftPanelFlow.value.groups.any { it.id == LeftPanelGroupId.MEGAPHONE }

    /** The flight screen of an aircraft with a megaphone on its top port, and the megaphone's panel opened. */
    private fun openMegaphonePanel(): MegaphoneView {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(PayloadKey.KeyConnection, true, ComponentIndexType.UP.value())
        open()
        activity.lifecycle.addObserver(screen.megaphoneManager.appLifecycleObserver)
        await("the megaphone in the left panel") { megaphoneInLeftPanel() }
        screen.toggleMegaphone()
        idle(300)
        return screen.megaphoneView!!
    }

    private fun label(panel: View, id: Int) = panel.findViewById<TextView>(id).text.toString()

    @Test
    fun theDrawersBroadcastGoesOutOverWhipTakesPushToTalkOverWhepAndEndsWithDelete() {
        // The company streams over WebRTC (WHIP).
        signIn { data -> data.getAsJsonArray("companies")[0].asJsonObject.addProperty("unleashWebRTC", true) }
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.cameraImage = powerLines(0)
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
        // The camera's frames go out in the video, as the stream's statistics count them.
        await("the camera's frames sent") { (stream.streamStats?.fps ?: 0) > 0 }
        // The camera's picture grows: its frames keep going out at the new size.
        Aircraft.cameraImage = powerLines(0, 1280, 720)
        Thread.sleep(2_500)
        await("the larger frames sent") { (stream.streamStats?.fps ?: 0) > 0 }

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

    @Test
    fun theFlightScreenOpensWithThePreFlightChecklist() {
        signIn()
        // Frames only as the clock moves: the devices home animates without end.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
        // The pilot has allowed the app's permissions. The program's activity on the devices home: the drone, then
        // "Next" opens the flight screen.
        grantManifestPermissions(app)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        await("the drone") { composeNode("Mavic 3E") != null }
        clickCompose("Mavic 3E")
        await("Next") { composeNode("Next") != null }
        clickCompose("Next")
        await("the pre-flight checklist") { activity.supportFragmentManager.findFragmentByTag("PreFlightBottomSheetFragment") != null }
    }

    @Test
    fun keyValuesReportedAtOnceFromTwoThreadsAllStayInThePreFlightState() {
        Aircraft.registered = true
        Aircraft.connected = true
        open()
        val checks = get<AutoflyPreFlightCheckDataSource>()
        checks.startListening()
        await("the checklist's aircraft") { checks.getState()?.isConnected == true }
        // The return-home height and the height limit reported at once, each from a thread of its own:
        // after each report, its value is in the state, not lost to the other's update.
        val lost = CopyOnWriteArrayList<String>()
        listOf(
            FlightControllerKey.KeyGoHomeHeight to { s: PreFlightCheckState -> s.rthAltitudeState.value },
            FlightControllerKey.KeyHeightLimit to { s: PreFlightCheckState -> s.maxAltitudeState.value },
        ).map { (key, value) ->
            thread { for (m in 1..20_000) { Aircraft.set(key, m); if (value(checks.getState()!!) != m) lost += "${key.identifier} $m" } }
        }.forEach { it.join() }
        assertEquals(emptyList<String>(), lost.take(3))
    }

    @Test
    fun aManualTasksFlightPathIsFlownAndItsSyncedFlightLogAddedToTheTask() {
        // The storage stand-in (S3) as the Application configures it.
        val storage = Files.createTempDirectory("s3").toFile()
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, storage.path)
        AmplifyStarter.init(app)
        signIn()
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyIsFlying, false)
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(-33.86, 151.21, 0.0))
        open()
        // MainActivity hands its lifecycle to the flight recorder and inspector, and the aircraft's link to the DJI manager; here the test does.
        activity.lifecycle.addObserver(get<AutoflyFlightRecordManager>().appLifecycleObserver)
        activity.lifecycle.addObserver(get<AutoflyFlightInspector>().appLifecycleObserver)
        screen.droneViewModel.djiManager.initProduct(true)

        // Flight tasks: task-1's row, Next to its details, "Start flight path" and its hold.
        screen.uiViewModel.onMissionsClick()
        await("task-1 listed") { texts().contains("Roof north side") }
        val row = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == "Roof north side" }
        clickRow(row)
        await("Next") { activity.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.loadMissionButton).isShown }
        activity.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.loadMissionButton).performClick()
        await("its start") { texts().contains("Start flight path") }
        activity.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.startMissionButton).performClick()
        await("the hold") { texts().contains("Hold to start flight path") }
        val hold = activity.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.detailsConfirmSlider).findViewById<View>(com.dorsalix.icarus.ui_common.R.id.circleView)
        val now = SystemClock.uptimeMillis()
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val paths = get<AutoflyFlightPathManager>()
        await("the flight path started") { paths.state.inProgress }

        // A short flight over the roof, recorded point by point, and the landing.
        screen.droneViewModel.takeOff()
        val points = get<FlightRecordFramesUseCase>()
        fun recordedAt(lat: Double, lng: Double) = runBlocking { points.getFlightRecords(0, Long.MAX_VALUE) }
            .count { it.droneLocation.latitude == lat && it.droneLocation.longitude == lng }
        listOf(-33.8601 to 151.2102, -33.8603 to 151.2105, -33.8605 to 151.2108).forEach { (lat, lng) ->
            Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(lat, lng, 30.0))
            await("two points recorded at $lat, $lng") { recordedAt(lat, lng) >= 2 }
        }
        screen.droneViewModel.land()
        await("the flight path stopped on landing") { !paths.state.inProgress }

        // The flight log is written, uploaded, and task-1 gets the flight in its history.
        val api = get<ApiInterface>()
        await("the flight on task-1") { runBlocking { api.getFlightTaskById("task-1") }.flightHistory.orEmpty().size == 2 }
        val log = runBlocking { get<AutoflyFlightLogsUseCase>().getFlightLogsPaged() }.single()
        assertTrue(log.isSynced)
        assertEquals(listOf("task-1"), log.tasksIds)
        assertEquals(log.s3Path, runBlocking { api.getFlightTaskById("task-1") }.flightHistory!!.last().s3Path)
        assertTrue(File(storage, "autofly-uploads/${log.s3Path}").isFile)
    }

    @Test
    fun theMissionsPanelTakenOffTheScreenAndPutBackStillStartsAndStopsAFlightPath() {
        signIn()
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(-33.86, 151.21, 0.0))
        open()
        screen.droneViewModel.djiManager.initProduct(true)
        screen.uiViewModel.onMissionsClick()
        await("task-1 listed") { texts().contains("Roof north side") }

        // Detached from the window and attached again, as a move between containers does.
        val panel = screen.mainContainer.getViewById(screen.uiViewModel.uiState.missionsViewId)
        putBack(panel)

        // Flight tasks: task-1's row, Next, "Start flight path" and its hold, on the panel put back.
        clickRow(views(panel).first { it is TextView && it.isShown && it.text.toString() == "Roof north side" })
        await("Next") { panel.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.loadMissionButton).isShown }
        panel.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.loadMissionButton).performClick()
        await("its start") { texts().contains("Start flight path") }
        // Its box to close the panel on start unticked, so that the panel stays open.
        panel.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.autoCloseMissionViewCheckBox).performClick()
        panel.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.startMissionButton).performClick()
        await("the hold") { texts().contains("Hold to start flight path") }
        fun hold(slider: Int) = panel.findViewById<View>(slider).findViewById<View>(com.dorsalix.icarus.ui_common.R.id.circleView).let {
            val now = SystemClock.uptimeMillis()
            it.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        }
        hold(com.dorsalix.icarus.ui_missions.R.id.detailsConfirmSlider)
        val paths = get<AutoflyFlightPathManager>()
        await("the flight path started") { paths.state.inProgress }

        // The flight path's panel: its stop button, then the hold to stop it.
        val executing = panel.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.flightPathExecuting)
        await("the flight path's panel") { executing.isShown }
        executing.findViewById<View>(com.dorsalix.icarus.ui_missions.R.id.stopButton).performClick()
        await("the stop hold") { texts().contains("Hold to stop flight path") }
        hold(com.dorsalix.icarus.ui_missions.R.id.flightPathExecutingConfirmSlider)
        await("the flight path stopped") { !paths.state.inProgress }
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

    /** Takes [view] off its parent and adds it back in the same place: a detach and a re-attach. */
    private fun putBack(view: View) {
        val parent = view.parent as ViewGroup
        val index = parent.indexOfChild(view)
        parent.removeView(view)
        parent.addView(view, index)
    }

    @Test
    fun theCameraSettingsTakenOffTheirPopupAndPutBackStillFollowTheCamera() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(CameraKey.KeyCameraMode, CameraMode.PHOTO_NORMAL)
        open()

        screen.showCameraSettingsPopup()
        await("the camera settings") { popupText("Single") != null }
        // Detached from the popup's window and attached again; then the camera turns to burst photos.
        val settings = popupText("Single")!!.rootView.findViewById<View>(R.id.cameraSettings)
        putBack(settings)
        Aircraft.set(CameraKey.KeyCameraMode, CameraMode.PHOTO_BURST)
        await("the burst mode on the settings put back") { popupText("Burst") != null }
        settings.findViewById<View>(R.id.iconVideo).performClick()
        await("video mode on the aircraft") { Aircraft.get(CameraKey.KeyCameraMode) == CameraMode.VIDEO_NORMAL }
    }

    @Test
    fun theMegaphoneTakenOffTheScreenAndPutBackStillTakesItsModeButtons() {
        val panel = openMegaphonePanel()
        // Detached from the window and attached again, as a move between containers does.
        putBack(panel)
        panel.findViewById<View>(R.id.modeRealTimeButton).performClick()
        await("real-time mode on the panel put back") { panel.findViewById<View>(R.id.realTimeControls).isShown }
    }

    @Test
    fun theOverlayMenusSeekBarReportsTheThicknessAtTheMenusMultiplier() {
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller.get()
        val menu = OverlayMenu(activity).also { activity.setContentView(it) }
        val reported = mutableListOf<AutoflyOverlaySettings>()
        menu.listener = object : OverlayMenuListener {
            override fun onSettingsChange(settings: AutoflyOverlaySettings) { reported += settings }
            override fun onDismiss() = Unit
        }
        // The missions screen's multiplier of 40: thickness 0.5 shows as 20; the bar moved to 30 is 0.75.
        menu.updateSettings(AutoflyOverlaySettings(thickness = 0.5f), 40, true)
        menu.findViewById<SeekBar>(R.id.thicknessSeekBar).progress = 30
        assertEquals(0.75f, reported.last().thickness)
    }

    @Test
    fun theRightPanelTakenOffTheScreenAndPutBackStillFollowsTheAircraft() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyIsFlying, false)
        open()
        val panel = screen.rightPanelView!!
        val home = panel.findViewById<View>(R.id.returnHomeButton)
        await("no return home on the ground") { home.visibility == View.GONE }

        // Detached from the window and attached again, then the aircraft takes off: return home shows.
        putBack(panel)
        Aircraft.set(FlightControllerKey.KeyIsFlying, true)
        await("return home on the panel put back") { home.visibility == View.VISIBLE }
    }

    @Test
    fun theTopPanelTakenOffTheScreenAndPutBackStillFollowsTheAircraft() {
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 76)
        open()
        await("battery on the top panel") { texts().contains("76%") }

        // Detached from the window and attached again, then the battery drains.
        val panel = screen.topPanelView!!
        putBack(panel)
        Aircraft.set(BatteryKey.KeyChargeRemainingInPercent, 54)
        await("the new battery on the panel put back") { texts().contains("54%") }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theConductorsLinesShowOverTheVideoWhileItsInteractionIsOff() {
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller.get()
        // A conductor flight tracks three lines while the video's interaction is off (no cover):
        // the first line is drawn red.
        val state = VideoInteractionState(isInteractionEnabled = false, conductorActive = true, frameWidth = 960, frameHeight = 540,
            conductorTrack = ConductorTrackState(listOf(240.0, 480.0, 720.0).map { ConductorLineFit(0.0, it) }, "TRACKING", 960, 540))
        activity.setContentView(ComposeView(activity).apply { setContent { AutoflyVideoInteractor(state, {}) } })
        idle(500)
        val root = activity.window.decorView
        val image = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(image))
        assertTrue("a red line", (0 until image.width).any { image.getPixel(it, image.height / 2) == android.graphics.Color.RED })
    }

    @Test
    fun anEvStepTheCameraDidNotTakeCanBeAskedForAgain() {
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller.get()
        // The camera takes at most the third of five EV steps: asked for the top one, it sets the third.
        val asked = mutableListOf<Int>()
        val ev = mutableIntStateOf(0)
        val slider = ComposeView(activity).apply {
            setContent { VerticalEvSlider(ev.intValue, 5, Color.White, Modifier.fillMaxSize()) { asked += it; ev.intValue = minOf(it, 2) } }
        }
        activity.setContentView(slider)
        idle(300)
        // The pilot taps the top of the slider twice: the top step is asked for again.
        repeat(2) {
            val now = SystemClock.uptimeMillis()
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.width / 2f, 1f, 0))
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, slider.width / 2f, 1f, 0))
            idle(300)
        }
        assertEquals(listOf(4, 4), asked)
    }
}
