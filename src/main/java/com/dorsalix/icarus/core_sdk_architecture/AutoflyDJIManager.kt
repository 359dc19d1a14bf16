/*
 * Bridges the device SDK contracts into one aircraft manager: most flows and getters pass contract
 * values straight through, while flying state and take off time are derived here. initProduct must
 * be called with the connection state; when it is connected, collectors start on
 * defaultCoroutineScope, otherwise they are stopped. Flying transitions from the telemetry flying
 * flow update _isFlyingStateFlow and takeOffTime. A LandEventValidator, fed by landing signals and
 * altitude samples, decides whether a stop is a confirmed land. An unconfirmed stop stays pending
 * until a polling resolver job raises the land later, and recording changes become video start and
 * stop events.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AircraftLimitData
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyLedState
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyVelocity3D
import com.dorsalix.icarus.core_models.local.AutoflyWindInfo
import com.dorsalix.icarus.core_models.local.CameraCMOS
import com.dorsalix.icarus.core_models.local.FlyingState
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordRtkStatus
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Subclasses supply the camera, flight log, flight mode, key log and distance values through the
 * abstract getters.
 */
abstract class AutoflyDJIManager(
    private val telemetryContract: SdkDeviceTelemetryContract,
    private val connectionContract: SdkDeviceConnectionContract,
    private val batteryContract: SdkDeviceBatteryContract,
    private val executorContract: SdkExecutorContract,
    private val cameraContract: SdkDeviceCameraContract,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager() {

    /**
     * These flows are the contracts' own instances exposed as they are, so their values and timing
     * come from the contracts.
     */
    val isProductConnectedFlow: StateFlow<Boolean> = connectionContract.isConnectedFlow
    open val aircraftLocation3DFlow: StateFlow<AutoflyLocationCoordinate3D?> =
        telemetryContract.location3DFlow
    val homeLocationFlow: StateFlow<AutoflyLocationCoordinate2D?> =
        telemetryContract.homeLocationFlow
    val velocityFlow: StateFlow<AutoflyVelocity3D?> = telemetryContract.velocityFlow
    val isRecordingFlow: StateFlow<Boolean> = cameraContract.isRecordingFlow
    val thermalPipEnabledFlow: StateFlow<Boolean?> = cameraContract.thermalPipEnabledFlow

    val isGoingHomeFlow: StateFlow<Boolean> = telemetryContract.isGoingHomeFlow
    val isLandingFlow: StateFlow<Boolean> = telemetryContract.isLandingFlow
    val windInfoFlow: StateFlow<AutoflyWindInfo?> = telemetryContract.windInfoFlow
    val ledStateFlow: StateFlow<AutoflyLedState?> = telemetryContract.ledStateFlow
    val aircraftLimitDataFlow: StateFlow<AircraftLimitData?> = telemetryContract.limitDataFlow
    val failsafeActionFlow: StateFlow<AutoflyFailsafeAction?> = telemetryContract.failSafeActionFlow
    val aircraftAltitudeWGS84Flow: StateFlow<Double?> = telemetryContract.altitudeWGS84Flow
    val aslAltitudeEGM96Flow: StateFlow<Double?> = telemetryContract.altitudeEGM96Flow

    /**
     * Subclasses may write this state. Every update here passes three positional values to copy,
     * and this class reads back only isFlying and isTakeOffEvent.
     */
    protected val _isFlyingStateFlow = MutableStateFlow(FlyingState())
    val isFlyingStateFlow: StateFlow<FlyingState> = _isFlyingStateFlow.asStateFlow()

    val aircraftHeading360Flow: StateFlow<Double?> = telemetryContract.heading360Flow
    val rcSignalFlow: StateFlow<Int?> = telemetryContract.rcSignalStrengthPercentFlow

    /**
     * Last value seen by the recording collector. Because it starts at false, a first emission of
     * true raises VideoStarted.
     */
    private var prevIsRecording = false
    /**
     * Wall-clock millis of the last take off. It stays non-null while a land is pending and is
     * cleared once a land is confirmed or settled.
     */
    private var takeOffTime: Long? = null

    private val landEventValidator = LandEventValidator()

    /**
     * Null counts as disconnected, so only an explicit true starts the listeners.
     */
    open fun initProduct(isConnected: Boolean?) {
        if (isConnected == true) {
            initListeners()
        } else {
            stopListeners()
        }
    }

    /**
     * Launches fresh collectors on each call. An exception in any collector ends that collector
     * silently through its empty catch.
     */
    protected open fun initListeners() {
        // Any landing signal (landing, auto landing or landing confirmation needed) feeds the land validator
        combine(
            telemetryContract.isLandingFlow,
            telemetryContract.isAutoLandingFlow,
            telemetryContract.isLandingConfirmationNeededFlow,
        ) { isLanding, isAutoLanding, needsConfirmation ->
            isLanding || isAutoLanding || needsConfirmation
        }
            .onEach { descending -> landEventValidator.onLandingSignal(descending) }
            .catch { it: Throwable -> }
            .launchIn(defaultCoroutineScope)

        // Altitude samples for the land validator
        telemetryContract.location3DFlow
            .onEach { location -> landEventValidator.onAltitudeSample(location?.altitude) }
            .catch { it: Throwable -> }
            .launchIn(defaultCoroutineScope)

        // Every emission goes to one of the two handlers; onAircraftStopped filters out a repeated
        // false itself.
        telemetryContract.isFlyingFlow
            .onEach { isFlying ->
                if (isFlying) onAircraftFlying() else onAircraftStopped()
            }
            .catch { it: Throwable -> }
            .launchIn(defaultCoroutineScope)

        // Resume waiting for a land that is still unconfirmed
        startPendingLandResolver()

        // Only changes raise events: false to true gives VideoStarted, true to false gives
        // VideoStopped, and a repeated value gives nothing.
        cameraContract.isRecordingFlow
            .onEach { isRecording ->
                when {
                    (prevIsRecording && !isRecording) -> eventsManager.provideEvent(AutoflyEvent.VideoStopped)
                    (!prevIsRecording && isRecording) -> eventsManager.provideEvent(AutoflyEvent.VideoStarted)
                }
                prevIsRecording = isRecording
            }
            .catch { it: Throwable -> }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * A flying emission while a land is pending is treated as a dropped link during flight, so the
     * pending flag and its resolver are cleared before the state is published.
     */
    private fun onAircraftFlying() {
        val wasPendingLand = pendingUnconfirmedLand
        pendingUnconfirmedLand = false
        pendingLandResolverJob?.cancelCoroutine()
        pendingLandResolverJob = null
        landEventValidator.reset()
        if (wasPendingLand) {
            // A land was still pending: treat this as a link recovery, not a take off
            Timber.tag(TAG).i("isFlying -> true with a land pending: link recovery, not a take off")
        }
        // Passes true, the previous isFlying value, and false only when a land was pending.
        _isFlyingStateFlow.update { currentState ->
            currentState.copy(true, currentState.isFlying, !wasPendingLand)
        }
        // Reads the state just published, so takeOffTime is set only when the updated FlyingState
        // reports a take off event.
        if (isFlying().isTakeOffEvent()) {
            this.takeOffTime = System.currentTimeMillis()
        }
    }

    /**
     * Handles a not-flying emission, which is either a repeat while already not flying or a real
     * stop to classify.
     */
    private fun onAircraftStopped() {
        // A stop while flying is classified by the land validator; an unconfirmed land stays pending
        if (_isFlyingStateFlow.value.isFlying != true) {
            // duplicate false event, nothing to classify
            _isFlyingStateFlow.update { currentState -> currentState.copy(false, currentState.isFlying, true) }
            // A pending land keeps takeOffTime so it survives until the resolver settles or the
            // aircraft flies again.
            if (!pendingUnconfirmedLand) takeOffTime = null
            return
        }
        // The verdict rests on the landing signals and altitude samples the validator received
        // since its last reset.
        val verdict = landEventValidator.classifyStop()
        Timber.tag(TAG).i("isFlying -> false: $verdict (last altitude ${landEventValidator.lastAltitude()}m)")
        // Must be set before startPendingLandResolver, whose first guard returns early unless this
        // flag is true.
        pendingUnconfirmedLand = !verdict.isConfirmed
        _isFlyingStateFlow.update { currentState ->
            currentState.copy(false, currentState.isFlying, verdict.isConfirmed)
        }
        if (verdict.isConfirmed) {
            takeOffTime = null
        } else {
            // Not confirmed yet: wait for the aircraft to settle on the ground
            startPendingLandResolver()
        }
    }

    // A stop not yet confirmed as a land: a resolver job waits for it to settle on the ground
    @Volatile
    private var pendingUnconfirmedLand = false
    /**
     * Not reset by the resolver itself; it is cleared in onAircraftFlying and stopListeners.
     */
    private var pendingLandResolverJob: Job? = null

    /**
     * Safe to call repeatedly: it does nothing without a pending land or while a resolver is still
     * running.
     */
    private fun startPendingLandResolver() {
        if (!pendingUnconfirmedLand) return
        if (pendingLandResolverJob?.isActive == true) return
        pendingLandResolverJob = defaultCoroutineScope.launch(defExpHandler) {
            // Raise the land event only once the aircraft has stayed on the ground for a while
            var stillSinceMs: Long? = null
            // Ends on cancellation, when onAircraftFlying clears the flag, or after the settle
            // break below.
            while (isActive && pendingUnconfirmedLand) {
                delay(PENDING_LAND_POLL_MS)
                // All four conditions must hold on the same tick to count as still on the ground.
                val stillOnTheGround = isProductInit() &&
                    !telemetryContract.isFlying &&
                    !isGoingHome() &&
                    landEventValidator.hasFreshGroundContact()
                if (stillOnTheGround) {
                    // Example: the first still tick at 1000 ms records 1000. Ticks at 2000 to 5000
                    // fall short, and at 6000 the gap reaches 5000, so the land is raised. Any
                    // tick that is not still in between restarts the count.
                    val sittingSince = stillSinceMs ?: System.currentTimeMillis().also { stillSinceMs = it }
                    if (System.currentTimeMillis() - sittingSince >= PENDING_LAND_SETTLE_MS) {
                        Timber.tag(TAG).i("pending land settled on the ground, raising the land event now")
                        pendingUnconfirmedLand = false
                        takeOffTime = null
                        // Publishes the same three values a confirmed land in onAircraftStopped
                        // would, since that path passes the previous isFlying, which was true.
                        _isFlyingStateFlow.update { currentState ->
                            currentState.copy(false, true, true)
                        }
                        break
                    }
                } else {
                    stillSinceMs = null
                }
            }
        }
    }

    /**
     * Dropping the job reference lets a later startPendingLandResolver launch a new poller.
     * pendingUnconfirmedLand is left as it is, so initListeners can resume the wait after
     * reconnection.
     */
    protected open fun stopListeners() {
        pendingLandResolverJob = null
        cancelScopes()
    }

    abstract fun getCameraCmos(): CameraCMOS?

    abstract fun getFlightLogDirPath(): String?

    abstract fun getFlightModeString(): String?

    abstract fun getCurrentKeyLog(): Int?

    abstract fun getTotalFlightDistance(): Double?

    fun isProductInit() = connectionContract.isConnected
    /**
     * Prefers the RTK position only when RTK is both on and healthy and its location is non-null;
     * otherwise it falls back to the standard location.
     */
    val aircraftLocation3D get() =
        (if (telemetryContract.isRtkOn && telemetryContract.isRtkHealthy) telemetryContract.rtkLocation3D else null)
            ?: telemetryContract.location3D
    val aircraftRTKLocation3D get() = telemetryContract.rtkLocation3D
    fun getAircraftRTKWGS84Location3D() = telemetryContract.rtkWGS84Location3D
    fun isRtkOn() = telemetryContract.isRtkOn
    fun isRtkHealthy() = telemetryContract.isRtkHealthy
    /**
     * Null when RTK is off, so callers can tell an absent RTK apart from one reporting a poor
     * state.
     */
    fun getRtkStatus() = if (isRtkOn()) {
        FlightRecordRtkStatus(
            telemetryContract.rtkCorrectionSourceState,
            telemetryContract.rtkPositioningSolution,
            telemetryContract.rtkSecondsSinceFix,
        )
    } else {
        null
    }
    val homeLocation get() = telemetryContract.homeLocation
    fun getRemainingFlightTimeSeconds() = batteryContract.remainingFlightTimeSeconds
    val velocity get() = telemetryContract.velocity
    val attitude get() = telemetryContract.attitude
    fun isRecording() = cameraContract.isRecording
    val thermalPipEnabled get() = cameraContract.thermalPipEnabledFlow.value
    fun getNeedsCompassCalibration() = telemetryContract.needsCompassCalibration
    fun isGoingHome() = telemetryContract.isGoingHome
    fun isLanding() = telemetryContract.isLanding
    fun getFlightMode() = telemetryContract.flightMode
    fun getGpsCount() = telemetryContract.gpsSatellitesCount
    fun getGpsSignal() = telemetryContract.gpsSignalQualityPercent
    /**
     * Returns null both when there is no wind info and when isValid is false.
     */
    fun getWindInfo() = telemetryContract.windInfo.takeIf { windInfo ->
        windInfo?.isValid() == true
    }
    val droneName get() = connectionContract.deviceName
    val droneSerial get() = connectionContract.deviceSerial
    val gcsSerial get() = connectionContract.gcsSerial
    protected fun getAircraftLimitData() = telemetryContract.limitData
    fun getAircraftAltitudeWGS84() = telemetryContract.altitudeWGS84
    fun getAslAltitudeEGM96() = telemetryContract.altitudeEGM96
    fun getAutoflyDeviceStatus() = telemetryContract.deviceStatus
    /**
     * Example: mode P and status Ready give "P - Ready", a status alone gives "Ready", a mode
     * alone gives "P", and neither gives an empty string.
     */
    fun getFlightModeStatus() = getFlightMode()?.name.let { flightMode ->
        val status = getAutoflyDeviceStatus()?.message
        when {
            flightMode != null && status != null -> "$flightMode - $status"
            flightMode == null && status != null -> status
            flightMode != null && status == null -> flightMode
            else -> ""
        }
    }
    fun isFlying() = isFlyingStateFlow.value
    val currentAircraftHeading360 get() = telemetryContract.heading360
    /**
     * Milliseconds since the recorded take off, or null when none is recorded.
     */
    fun getTimeSinceTakeOff() = takeOffTime?.let { takeOffTime ->
        System.currentTimeMillis() - takeOffTime
    }
    /**
     * toInt truncates toward zero, so a distance of 12.9 becomes 12.
     */
    val distanceHome get() = homeLocation.distanceTo(aircraftLocation3D).toInt()
    val rcSignal get() = telemetryContract.rcSignalStrengthPercent

    suspend fun setFailsafeAction(action: AutoflyFailsafeAction) = executorContract.setSignalLostAction(action)
    /**
     * The float is truncated toward zero, so 120.9 is sent as 120.
     */
    suspend fun setMaxAltitude(altitude: Float) = executorContract.setMaxAltitude(altitude.toInt())
    suspend fun setMaxDistance(distance: Int) = executorContract.setMaxFlightDistance(distance)
    suspend fun setMaxDistanceEnabled(isEnabled: Boolean) = executorContract.setMaxFlightDistanceEnabled(isEnabled)
    suspend fun setHomeLocation(locationCoordinate2D: AutoflyLocationCoordinate2D) = executorContract.setHomeLocation(locationCoordinate2D)
    suspend fun terminateFlight() = executorContract.terminateFlight()

    companion object {
        private const val TAG = "AutoflyDJIManager"

        // Interval between ground checks, so a settle is detected up to one poll late.
        private const val PENDING_LAND_POLL_MS = 1000L
        // With 1000 ms polling, the land is raised about 5 to 6 seconds after the ground
        // conditions first hold.
        private const val PENDING_LAND_SETTLE_MS = 5000L

    }
}
