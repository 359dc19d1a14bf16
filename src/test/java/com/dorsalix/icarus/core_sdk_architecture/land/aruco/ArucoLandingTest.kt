package com.dorsalix.icarus.core_sdk_architecture.land.aruco

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorsalix.icarus.app_dji_v5.di.KoinStarter
import com.dorsalix.icarus.core_sdk_architecture.AutoflyArucoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterViewModel
import com.dorsalix.icarus.core_sdk_architecture.land.PathExecutorUtil
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.VideoManagerV5
import com.dorsalix.stubs.drone.Aircraft
import com.dorsalix.stubs.drone.CameraImage
import com.dorsalix.stubs.drone.resetWorkManager
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.objdetect.Objdetect
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/**
 * Marker landing (land/aruco's executor, as the program's Koin modules build it) behind registration,
 * over the camera frames of the aircraft stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ArucoLandingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val log = CopyOnWriteArrayList<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            log += message
        }
    }
    private lateinit var executor: AutoflyArucoExecutor

    @Before
    fun setUp() {
        Aircraft.reset()
        resetWorkManager()
        KoinStarter(app)
        Timber.plant(tree)
        OpenCVLoader.initDebug()
        Aircraft.registered = true
        Aircraft.connected = true
        Aircraft.set(FlightControllerKey.KeyIsFlying, true)
        Aircraft.set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(47.0, 8.0, 1.0))
        // The SDK started as the app starts it, the register view model on the activity as
        // MainActivity holds it: the linked aircraft's product type tells the app it is connected.
        SDKManager.getInstance().init(app, Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(SDKManagerCallback::class.java)) { _, _, _ -> null } as SDKManagerCallback)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.lifecycle.addObserver(KoinJavaComponent.get<AutoflySDKRegisterViewModel>(AutoflySDKRegisterViewModel::class.java).activityLifecycleObserver)
        Aircraft.set(ProductKey.KeyProductType, ProductType.M30_SERIES)
        // The video manager on the activity, as the flight screen holds it, with the stream on.
        val video = KoinJavaComponent.get<VideoManagerV5>(VideoManagerV5::class.java)
        activity.lifecycle.addObserver(video.lifecycleObserver)
        video.handleStreamChangeEvent(true)
        executor = KoinJavaComponent.get(AutoflyArucoExecutor::class.java)
    }

    @After
    fun tearDown() {
        executor.cancelLand()
        Timber.uproot(tree)
        stopKoin()
        resetWorkManager()
        Aircraft.reset()
    }

    @Test
    fun aboveTheMarkerTheExecutorSteersOverItAndLands() {
        // The marker 100 px right of where it is seen from right above it, at 0.9 m.
        Aircraft.cameraImage = frame(marker = true, left = 754)
        var result: ArucoLandResult? = null
        land { result = it }

        await("steering towards the marker") {
            log.any { "adjCurrent=NEED_ADJUST" in it } && Aircraft.virtualSticks.right.horizontalPosition > 0
        }
        assertEquals(true, Aircraft.get(FlightControllerKey.KeyVirtualStickEnabled))
        // Right above it now: the executor descends and ends the landing.
        Aircraft.cameraImage = frame(marker = true, left = 654)
        await("landed") { result != null }
        assertEquals(ArucoLandResult.SUCCESS, result)
        // The landing's end hands the sticks back: virtual sticks disabled.
        assertEquals(false, Aircraft.get(FlightControllerKey.KeyVirtualStickEnabled))
        assertEquals(true, log.any { "adjCurrent=ADJUSTED;down=true" in it })
    }

    @Test
    fun withNoMarkerInTheFrameTheExecutorReportsItNotVisible() {
        // A black square where the marker would be, without the marker's code.
        Aircraft.cameraImage = frame(marker = false, left = 654)
        land { }

        await("passes over the frame") { log.count { "adjCurrent=" in it } >= 5 }
        assertEquals(listOf("MARKER_NOT_VISIBLE"), log.filter { "adjCurrent=" in it }.map { it.substringAfter("adjCurrent=").substringBefore(';') }.distinct())
        assertNull(executor.currentIdealRect)
        assertEquals(true, executor.isExecuting)
    }

    @Test
    fun aHeadingAcrossNorthTakesTheShortTurnBackToTheTakeOffHeading() {
        // From 350 to the take-off heading 10 is a 20 degree turn clockwise, not 340.
        assertEquals(2, PathExecutorUtil.headingChangeDegree(droneHeading = 350f, takeOffHeading = 10))
    }

    /** Starts the landing once the app sees the aircraft flying and its camera's frames come. */
    private fun land(callback: (ArucoLandResult) -> Unit) {
        val dji = KoinJavaComponent.get<AutoflyDJIManager>(AutoflyDJIManager::class.java)
        val markers = KoinJavaComponent.get<AutoflyArucoManager>(AutoflyArucoManager::class.java)
        await("the aircraft flying, its video coming") { dji.isFlying().isFlying == true && markers.getCurrentYuvData() != null }
        executor.land(callback)
    }

    /** A 1440 x 1080 white frame with marker 0 of the 4x4 ArUco dictionary, 214 px wide, its top left at (left, 273). */
    private fun frame(marker: Boolean, left: Int): CameraImage {
        val image = Mat(1080, 1440, CvType.CV_8UC1).apply { setTo(org.opencv.core.Scalar(255.0)) }
        val square = image.submat(Rect(left, 273, 214, 214))
        if (marker) Objdetect.generateImageMarker(Objdetect.getPredefinedDictionary(Objdetect.DICT_4X4_50), 0, 214, square)
        else square.setTo(org.opencv.core.Scalar(0.0))
        return CameraImage(1440, 1080, ByteArray(1440 * 1080).also { image.get(0, 0, it) })
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what; log: ${log.filter { "aruco" in it || "adjCurrent" in it }.takeLast(4)}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }
}
