/*
 * Drives a charging box for a DJI-controlled aircraft around takeoff and landing, and forwards
 * optional marker-based landing to an ArUco executor. Box requests share one route: a public
 * wrapper checks CoreConfig.isAutostart, runs through safeLaunchWithRetry, and turns a null
 * outcome into FAILED. The execute methods then go through withCurrentSkychargeDevice, which
 * resolves the device id before calling ApiInterface. closeBoxAfterTakeOff, closeBoxOnLand and
 * openBoxIfNeed share the closeBoxJob slot, and each cancels any pending close before acting. The
 * ArUco properties read the optional executor and fall back to null, false or a default when it is
 * absent.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.safeLaunchWithRetry
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.cachedDevice
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo
import com.dorsalix.icarus.core_models.rest.SkychargeDeviceBody
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.land.aruco.ArucoLandResult
import com.dorsalix.icarus.core_sdk_architecture.land.aruco.AutoflyArucoExecutor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class AutostartExecutor(
    private val dataStoreRepository: DataStoreRepository,
    internal val djiManager: AutoflyDJIManager,
    internal val movementManager: AutoflyMovementManager,
    private val arucoExecutor: AutoflyArucoExecutor? = null
) : BaseManager() {

    /**
     * This is a getter, so Koin resolves the instance again on every access instead of holding it.
     */
    private val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    /**
     * Holds the single pending box-close coroutine, so a new close or an open can cancel it first.
     */
    private var closeBoxJob: Job? = null

    /**
     * Set only by registerTakeOffPoint from the aircraft heading. toInt truncates, so 359.7
     * becomes 359, and it stays null when no heading is known.
     */
    private var takeOffHeading: Int? = null
    var takeOffPoint: AutoflyLocationCoordinate3D? = null
    var useArucoLanding: Boolean = false

    // if true then RTK point will be in use when available
    // else only aircraft location
    private val useRTKLocation: Boolean = true

    val isExecutingArucoLanding: Boolean
        get() = arucoExecutor?.isExecuting ?: false


    /**
     * The ideal 3 meters rect of the aruco executor
     * */
    val ideal3MetersRect: DetectionRect?
        get() {
            return arucoExecutor?.ideal3MetersRect
        }

    /**
     * Ideal rect flow of the aruco executor, null when there is no aruco executor
     * */
    val currentIdealRectFlow: Flow<DetectionRectWithInfo?>? = arucoExecutor?.currentIdealRectFlow

    /**
     * The same field but non flow
     * */
    val currentIdealRect: DetectionRectWithInfo?
        get() {
            return arucoExecutor?.currentIdealRect
        }

    /**
     * The current ideal rect allowed accuracy pix flow
     * */
    val currentIdealAllowedAccuracyPxFlow: Flow<Int?>? = arucoExecutor?.currentIdealDetectionAccuracyPxFlow

    /**
     * The same field but non flow
     * */
    val currentIdealAllowedAccuracyPx: Int
        get() {
            // Falls back to 30 px when the safe-call chain yields null, for example when no ArUco
            // executor was supplied.
            return arucoExecutor?.currentIdealDetectionAccuracyPx ?: 30
        }

    fun registerTakeOffPoint() {
        // Since useRTKLocation is always true, the RTK location is taken whenever it is non-null;
        // otherwise the plain aircraft location is used.
        takeOffPoint = if (djiManager.aircraftRTKLocation3D != null && useRTKLocation) {
            djiManager.aircraftRTKLocation3D
        } else {
            djiManager.aircraftLocation3D
        }
        takeOffHeading = djiManager.currentAircraftHeading360?.toInt()
    }

    fun arucoLand(callback: (ArucoLandResult) -> Unit) {
        // After the executor reports a result, the movement config is restored before the caller
        // sees the result.
        arucoExecutor?.land { landResult ->
            movementManager.setNormalConfig()
            callback.invoke(landResult)
        } ?: run {
            callback.invoke(ArucoLandResult.ERROR)
        }
    }

    fun cancelArucoLand() {
        arucoExecutor?.cancelLand()
        // The normal config is restored before resetAll, mirroring the end of a successful
        // arucoLand.
        movementManager.setNormalConfig()

        movementManager.resetAll()
    }

    /**
     * Resets the virtual joystick after a short delay
     * */
    fun resetVirtualJoystick() {
        // Failures are only logged. The reset runs 1000 ms later on the default scope, and the
        // caller does not wait for it.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            delay(1000)
            movementManager.resetAll()
        }
    }

    suspend fun goUpFor(seconds: Int) = safeLaunchWithRetry(
        attemptsCount = 1,
        attemptDelay = 0L,
    ) {
        // supervisorScope returns only after every child that launchGoUpFor starts has finished,
        // so the ref is read after it is filled. Both a null and a false element give false.
        Ref.ObjectRef<Boolean?>().also { supervisorScope { launchGoUpFor(this, it, seconds) } }.element == true
    }

    suspend fun openBoxIfNeed(): SkychargeExecuteResult {
        // Unlike closeBox and getSkychargeStatus, a disabled autostart reports NO_NEED_TO_SEND
        // here rather than FAILED.
        if (!CoreConfig.isAutostart) return SkychargeExecuteResult.NO_NEED_TO_SEND

        // Cancels any queued close so that it cannot shut the box after this open request.
        cancelClosingBox()
        return safeLaunchWithRetry<SkychargeExecuteResult?>(
            attemptsCount = 1,
            attemptDelay = 0L,
            successCheckBlock = { result, _ -> result == SkychargeExecuteResult.SUCCESS }
        ) {
            executeLandRequest()
        } ?: SkychargeExecuteResult.FAILED
    }

    fun closeBoxAfterTakeOff() {
        cancelClosingBox()
        // Runs on the IO scope without blocking the caller. Exceptions are logged, and the result
        // is only written to the log.
        closeBoxJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val result = closeBoxWhenAboveBox()
            Timber.tag(TAG).i("closeBoxAfterTakeOff result = ${result.name}")
        }
    }

    fun closeBoxOnLand() {
        cancelClosingBox()
        closeBoxJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val result = closeBox()
            Timber.tag(TAG).i("closeBoxOnLand result = ${result.name}")
        }
    }

    private fun cancelClosingBox() {
        closeBoxJob.cancelCoroutine()
        closeBoxJob = null
    }

    /**
     * Waits until the aircraft rises above the box, then closes it
     * */
    private suspend fun closeBoxWhenAboveBox(): SkychargeExecuteResult {
        if (!CoreConfig.isAutostart) return SkychargeExecuteResult.NO_NEED_TO_SEND

        // Each attempt polls every 100 ms until the altitude reaches MIN_HEIGHT_BOX_CLOSE or the
        // coroutine is cancelled. A missing location counts as altitude 0, so the attempt returns
        // true only if the height was really reached.
        val minHeightResult = safeLaunchWithRetry(
            attemptsCount = CLOSE_BOX_ATTEMPTS,
            attemptDelay = WAIT_TIME_PERIOD,
        ) {
            while ((djiManager.aircraftLocation3D?.altitude ?: 0f) < MIN_HEIGHT_BOX_CLOSE &&
                coroutineContext.isActive
            ) {
                delay(100)
            }
            (djiManager.aircraftLocation3D?.altitude ?: 0f) >= MIN_HEIGHT_BOX_CLOSE
        }

        // Both false and null (for example, when no attempt succeeded) give FAILED, and the box is
        // left open.
        return if (minHeightResult != true) {
            return SkychargeExecuteResult.FAILED
        } else {
            // true only
            closeBox()
        }
    }

    /**
     * Also called directly by closeBoxOnLand. A disabled autostart gives FAILED, and only SUCCESS
     * counts as success for the retry wrapper.
     */
    suspend fun closeBox(): SkychargeExecuteResult {
        if (!CoreConfig.isAutostart) return SkychargeExecuteResult.FAILED

        return safeLaunchWithRetry<SkychargeExecuteResult?>(
            attemptsCount = 1,
            attemptDelay = 0L,
            successCheckBlock = { result, _ -> result == SkychargeExecuteResult.SUCCESS }
        ) {
            executeCloseBoxRequest()
        } ?: SkychargeExecuteResult.FAILED
    }

    suspend fun getSkychargeStatus(): SkychargeExecuteResult {
        if (!CoreConfig.isAutostart) return SkychargeExecuteResult.FAILED

        return safeLaunchWithRetry<SkychargeExecuteResult?>(
            attemptsCount = 1,
            attemptDelay = 0L,
            successCheckBlock = { result, _ -> result == SkychargeExecuteResult.SUCCESS }
        ) {
            executeStatusRequest()
        } ?: SkychargeExecuteResult.FAILED
    }

    internal suspend fun executeLandRequest(): SkychargeExecuteResult {
        return withCurrentSkychargeDevice { currentDeviceId ->
            val result = apiInterface.skychargeLand(SkychargeDeviceBody(currentDeviceId))
            Timber.tag(TAG).i("executeLandRequest result = $result")
            // Any non-null response counts as success; the body itself is not inspected.
            if (result != null) SkychargeExecuteResult.SUCCESS else SkychargeExecuteResult.FAILED
        }
    }

    internal suspend fun executeCloseBoxRequest(): SkychargeExecuteResult {
        return withCurrentSkychargeDevice { currentDeviceId ->
            val result = apiInterface.skychargeCloseBox(SkychargeDeviceBody(currentDeviceId))
            Timber.tag(TAG).i("executeCloseBoxRequest result = $result")
            if (result != null) SkychargeExecuteResult.SUCCESS else SkychargeExecuteResult.FAILED
        }
    }

    internal suspend fun executeStatusRequest(): SkychargeExecuteResult {
        return withCurrentSkychargeDevice { currentDeviceId ->
            val result = apiInterface.skychargeGetStatus(currentDeviceId)
            Timber.tag(TAG).i("executeStatusRequest result = $result")
            // Only a response whose status equals 1 counts as SUCCESS. A null response or any
            // other status gives FAILED.
            if (result?.status == 1) SkychargeExecuteResult.SUCCESS else SkychargeExecuteResult.FAILED
        }
    }

    // region PRIVATE METHODS

    private suspend fun withCurrentSkychargeDevice(block: suspend (String) -> SkychargeExecuteResult): SkychargeExecuteResult {
        // A cached device is required. Its own id is used if present, otherwise the separately
        // cached id, and NO_DEVICE is returned when neither exists.
        val skychargeDevice = dataStoreRepository.cachedDevice() ?: return SkychargeExecuteResult.NO_DEVICE
        val skychargeDeviceId = skychargeDevice.id ?: run {
            dataStoreRepository.cachedDeviceId() ?: return SkychargeExecuteResult.NO_DEVICE
        }
        // This flag gates all three requests, including close and status, so no network call is
        // made when it is false.
        if (!skychargeDevice.needToSendLandRequest) return SkychargeExecuteResult.NO_NEED_TO_SEND

        return block(skychargeDeviceId)
    }

    // endregion

    companion object {
        private const val TAG = "AutostartExecutor"

        /**
         * Number of height-wait attempts used by closeBoxWhenAboveBox, with WAIT_TIME_PERIOD
         * passed as the delay between them.
         */
        private const val CLOSE_BOX_ATTEMPTS = 3
        /**
         * Compared against aircraftLocation3D.altitude; the box is closed only once the altitude
         * reaches this value.
         */
        private const val MIN_HEIGHT_BOX_CLOSE = 1f

        private const val WAIT_TIME_PERIOD = 6000L
    }
}
