/*
 * Gathers the aircraft's pre-flight settings and readings into one observable state, and writes
 * setting changes back to the aircraft. startListening watches the product-connection flow. On
 * each connect it tears down and re-registers every key listener and flow collector. On each
 * disconnect it cancels them and resets the state to defaults, keeping only the unit system. The
 * change methods never edit the state themselves: they write a DJI key or delegate to the obstacle
 * avoidance manager, and each written key reaches the state once its matching key listener reports
 * the new value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSdkFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.AutoflyRcFlightMode
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_sdk_architecture.AutoflyBatteryManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthDataSource
import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckDataSource
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toSdkFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toV5FailsafeAction
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.camera.CameraStorageLocation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Combines DJI key values and app flows into one PreFlightCheckState. Every update copies the
 * state inside _stateFlow.update, so updates arriving at once from different threads are not lost,
 * and getState() reads the flow's value.
 */
class AutoflyPreFlightDataSourceV5(
    private val djiManager: AutoflyDJIManager,
    private val keyManager: DJIKeyManager,
    private val obstacleAvoidanceManager: AutoflyObstacleAvoidanceManager,
    private val batteryManager: AutoflyBatteryManager,
    private val videoManager: VideoManagerV5,
    private val userConfigManager: UserConfigManager,
    private val deviceHealthDataSource: AutoflyDeviceHealthDataSource? = null
) : BaseManager(), AutoflyPreFlightCheckDataSource {


    /**
     * Collector of the connection flow started by startListening; stopListening cancels it and
     * sets it back to null.
     */
    private var listeningJob: Job? = null

    /**
     * A getter rather than a stored copy, so each read returns whatever the flow holds at that
     * moment.
     */
    private val _state: PreFlightCheckState get() = _stateFlow.value

    private val _stateFlow: MutableStateFlow<PreFlightCheckState> = MutableStateFlow(PreFlightCheckState())

    /**
     * Holds the flow collectors started by startListeningChanges. Key listeners are not kept here;
     * they are removed as a group through cancelListen(this).
     */
    private var listeningDataJobs: MutableList<Job> = mutableListOf()

    /**
     * Read once from the user config in init and reapplied on every connect and reset, so the unit
     * system survives the state being replaced. It starts as true until that coroutine has run.
     */
    private var isMetric: Boolean = true

    companion object {
        /**
         * Compared with >=, so a limit of 150 sets the warning and 149 does not.
         */
        private const val MAX_ALT_WARN = 150
        private const val RTH_WARN_ALT = 150
    }

    init {
        // Runs asynchronously, so states built before it finishes use the default isMetric of
        // true.
        defaultCoroutineScope.launch(defExpHandler) {
            isMetric = userConfigManager.isMetricSystem

            _stateFlow.update { state -> state.copy(isMetricSystem = isMetric) }
        }
    }


    override fun getState() = _state

    override fun getStateFlow() = _stateFlow.asStateFlow()

    override fun startListening() {
        // Each emission is handled in defaultCoroutineScope. The empty catch swallows an upstream
        // error, which also ends the collection, so connection changes after an error are no
        // longer seen.
        listeningJob = djiManager
            .isProductConnectedFlow
            .onEach { connected ->
                if (connected) {
                    // Stopping first keeps a repeated true emission from registering every
                    // listener twice.
                    stopListeningChanges()
                    startListeningChanges()

                    // Runs after the listeners start, so it merges isConnected into whatever they
                    // have already written instead of replacing it.
                    _stateFlow.update { state -> state.copy(
                        isConnected = true,
                        isMetricSystem = isMetric
                    ) }
                } else {
                    stopListeningChanges()

                    // Replaces the whole state with defaults, dropping every reading from the lost
                    // aircraft except the unit system.
                    _stateFlow.value = PreFlightCheckState(isMetricSystem = isMetric)
                }
            }
            .catch {

            }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * The connection collector is cancelled first so it cannot start listeners again. The state is
     * left as it was, not reset.
     */
    override fun stopListening() {
        listeningJob.cancelCoroutine()
        listeningJob = null

        stopListeningChanges()
    }

    /**
     * Obstacle settings are only forwarded; this class never writes perceptionInfo itself and only
     * mirrors the manager's perceptionStateFlow.
     */
    override fun changeBrakeDistance(
        direction: AutoflyPerceptionDirection,
        brakeDistance: Float
    ) {
        obstacleAvoidanceManager.changeBrakeDistance(
            direction = direction,
            brakeDistance = brakeDistance
        )
    }

    override fun changeWarnDistance(
        direction: AutoflyPerceptionDirection,
        warnDistance: Float
    ) {
        obstacleAvoidanceManager.changeWarnDistance(
            direction = direction,
            warnDistance = warnDistance
        )
    }

    override fun changeObstacleType(type: AutoflyObstacleAvoidanceType) {
        obstacleAvoidanceManager.setObstacleAvoidanceType(type)
    }

    override fun changePerceptionEnabled(
        direction: AutoflyPerceptionDirection,
        isEnabled: Boolean
    ) {
        obstacleAvoidanceManager.changePerceptionEnabled(
            direction,
            isEnabled
        )
    }

    /**
     * No check against the range in rthAltitudeState is made here; the value is written as given.
     */
    override fun changeRthAltitude(altitude: Int) {
        keyManager.set(
            FlightControllerKey.KeyGoHomeHeight,
            altitude
        )
    }

    override fun changeMaxAltitude(altitude: Int) {
        keyManager.set(
            FlightControllerKey.KeyHeightLimit,
            altitude
        )
    }

    override fun changeMaxFlightDistance(distance: Int) {
        keyManager.set(
            FlightControllerKey.KeyDistanceLimit,
            distance
        )
    }


    override fun changeMaxFlightDistanceEnabled(isEnable: Boolean) {
        keyManager.set(
            FlightControllerKey.KeyDistanceLimitEnabled,
            isEnable
        )
    }


    /**
     * Converted to the SDK enum before writing. The KeyFailsafeAction listener maps it back and
     * falls back to GO_HOME when the key reports null.
     */
    override fun changeSignalLostAction(action: AutoflyFailsafeAction) {
        keyManager.set(
            FlightControllerKey.KeyFailsafeAction,
            action.toV5FailsafeAction()
        )
    }

    /**
     * The KeyControlMode listener maps the value back, with USA as its fallback for null.
     */
    override fun changeRcControlMode(mode: AutoflyRcControlMode) {
        keyManager.set(
            RemoteControllerKey.KeyControlMode,
            mode.toSdkFormat()
        )
    }

    override fun changeLowBatteryLevel(level: Int) {
        keyManager.set(
            FlightControllerKey.KeyLowBatteryWarningThreshold,
            level
        )
    }

    override fun changeCriticalLowBatteryLevel(level: Int) {
        keyManager.set(
            FlightControllerKey.KeySeriousLowBatteryWarningThreshold,
            level
        )
    }


    /**
     * Begins with stopListeningChanges as well, so a direct call also cannot leave duplicate
     * listeners or jobs.
     */
    private fun startListeningChanges() {
        stopListeningChanges()

        _stateFlow.update { state -> state.copy(isMetricSystem = isMetric) }

        // Tracked apart from isConnected. isProductConnected follows every emission, while
        // isConnected stays true until a disconnect resets the whole state.
        djiManager
            .isProductConnectedFlow
            .onEach { isConnected ->
                _stateFlow.update { state -> state.copy(isProductConnected = isConnected) }
            }.catch {

            }.launchIn(defaultCoroutineScope)
            .apply {
                listeningDataJobs.add(this)
            }

        obstacleAvoidanceManager
            .perceptionStateFlow
            .onEach { perception ->
                _stateFlow.update { state -> state.copy(perceptionInfo = perception) }
            }
            .catch {

            }
            .launchIn(defaultCoroutineScope)
            .apply {
                listeningDataJobs.add(this)
            }

        // A null value is skipped, so the last known altitude stays. A report of 150 sets
        // rthAltitudeWarn to true; 120 sets it to false.
        keyManager.listen(
            key = FlightControllerKey.KeyGoHomeHeight,
            this
        ) { rthAltitude ->
            rthAltitude?.let { rthAltitude ->
                _stateFlow.update { state -> state.copy(
                    rthAltitudeState = state.rthAltitudeState.copy(value = rthAltitude),
                    rthAltitudeWarn = rthAltitude >= RTH_WARN_ALT
                ) }
            }
        }

        // Changes only minValue and maxValue and leaves value alone, so the value and range
        // listeners can report in either order.
        keyManager.listen(
            key = FlightControllerKey.KeyGoHomeHeightRange,
            this
        ) { goHomeHeightRange ->
            goHomeHeightRange?.let { rthAltitudeRange ->
                _stateFlow.update { state -> state.copy(
                    rthAltitudeState = state.rthAltitudeState.copy(
                        minValue = rthAltitudeRange.min,
                        maxValue = rthAltitudeRange.max
                    )
                ) }
            }
        }

        keyManager.listen(
            key = FlightControllerKey.KeyHeightLimit,
            this
        ) { maxAltitude ->
            maxAltitude?.let { maxAltitude ->
                _stateFlow.update { state -> state.copy(
                    maxAltitudeState = state.maxAltitudeState.copy(value = maxAltitude),
                    maxAltitudeWarn = maxAltitude >= MAX_ALT_WARN
                ) }
            }
        }

        // Same pattern as the return-home range: only the bounds of maxAltitudeState change.
        keyManager.listen(
            key = FlightControllerKey.KeyHeightLimitRange,
            this
        ) { range ->
            range?.let { maxAltitudeRange ->
                _stateFlow.update { state -> state.copy(
                    maxAltitudeState = state.maxAltitudeState.copy(
                        minValue = maxAltitudeRange.min,
                        maxValue = maxAltitudeRange.max
                    )
                ) }
            }
        }

        // Nested copy: only stateWithLimit.value changes, leaving isEnabled and the bounds as they
        // were.
        keyManager.listen(
            key = FlightControllerKey.KeyDistanceLimit,
            this
        ) { maxFlightDistance ->
            maxFlightDistance?.let { maxFlightDistance ->
                _stateFlow.update { state -> state.copy(
                    maxFlightDistanceState = state.maxFlightDistanceState.copy(
                        stateWithLimit = state.maxFlightDistanceState.stateWithLimit.copy(
                            value = maxFlightDistance
                        )
                    )
                ) }
            }
        }

        keyManager.listen(
            key = FlightControllerKey.KeyDistanceLimitRange,
            this
        ) { range ->
            range?.let { maxFlightDistanceRange ->
                _stateFlow.update { state -> state.copy(
                    maxFlightDistanceState = state.maxFlightDistanceState.copy(
                        stateWithLimit = state.maxFlightDistanceState.stateWithLimit.copy(
                            minValue = maxFlightDistanceRange.min,
                            maxValue = maxFlightDistanceRange.max
                        )
                    )
                ) }
            }
        }

        // Unlike the distance and altitude listeners, null is not skipped here; it turns the limit
        // off in the state.
        keyManager.listen(
            key = FlightControllerKey.KeyDistanceLimitEnabled,
            this
        ) { enabled ->
            _stateFlow.update { state -> state.copy(
                maxFlightDistanceState = state.maxFlightDistanceState.copy(
                    isEnabled = enabled ?: false
                )
            ) }
        }

        keyManager.listen(
            key = FlightControllerKey.KeyFailsafeAction,
            this
        ) { action ->
            _stateFlow.update { state -> state.copy(
                signalLostAction = action?.toAutoflyFormat() ?: AutoflyFailsafeAction.GO_HOME
            ) }
        }

        keyManager.listen(
            key = RemoteControllerKey.KeyControlMode,
            this
        ) { mode ->
            _stateFlow.update { state -> state.copy(
                rcControlMode = mode?.toAutoflyFormat() ?: AutoflyRcControlMode.USA
            ) }
        }

        // Null is stored as is, clearing the previous threshold instead of keeping it.
        keyManager.listen(
            key = FlightControllerKey.KeyLowBatteryWarningThreshold,
            this
        ) { lowBattery ->
            _stateFlow.update { state -> state.copy(
                lowBatteryWarnValue = lowBattery
            ) }
        }

        keyManager.listen(
            key = FlightControllerKey.KeySeriousLowBatteryWarningThreshold,
            this
        ) { criticalLowBattery ->
            _stateFlow.update { state -> state.copy(
                criticalLowBatteryValue = criticalLowBattery
            ) }
        }

        // A null flight mode falls back to P, and a null mode from KeyFlightMode falls back to
        // UNKNOWN.
        keyManager.listen(
            key = FlightControllerKey.KeyRemoteControllerFlightMode,
            this
        ) { rcFlightMode ->
            _stateFlow.update { state -> state.copy(rcFlightMode = rcFlightMode?.toAutoflyFormat() ?: AutoflyRcFlightMode.P) }
        }

        keyManager.listen(
            key = FlightControllerKey.KeyFlightMode,
            this
        ) { flightMode ->
            _stateFlow.update { state -> state.copy(flightMode = flightMode?.toAutoflyFormat() ?: AutoflyFlightMode.UNKNOWN) }
        }

        // Null counts as no home point set.
        keyManager.listen(
            key = FlightControllerKey.KeyIsHomeLocationSet,
            this
        ) { isHomeLocationSet ->
            _stateFlow.update { state -> state.copy(homePointSet = isHomeLocationSet ?: false) }
        }

        batteryManager
            .batteryChargeArrayFlow
            .onEach {
                // The emitted array is copied into a list before it enters the state.
                _stateFlow.update { state -> state.copy(batteriesCharges = it.toList()) }
            }
            .catch {

            }
            .launchIn(defaultCoroutineScope)
            .apply {
                listeningDataJobs.add(this)
            }

        batteryManager
            .batteriesTemperaturesFlow
            .onEach {
                // Only the map's values are kept, in the map's iteration order; the keys are
                // dropped.
                _stateFlow.update { state -> state.copy(batteriesTemperature = it.values.toList()) }
            }
            .catch {

            }
            .launchIn(defaultCoroutineScope)
            .apply {
                listeningDataJobs.add(this)
            }

        // rcCharge becomes null when no battery info is reported.
        keyManager.listen(
            key = RemoteControllerKey.KeyBatteryInfo,
            this
        ) { rcBatteryInfo ->
            _stateFlow.update { state -> state.copy(
                rcCharge = rcBatteryInfo?.batteryPercent
            ) }
        }

        // videoManager.currentCamera is read once, at registration, so a later camera change is
        // picked up only on the next connect. The value is null when there is no storage info or
        // no SD card entry.
        keyManager.listen(
            key = CameraKey.KeyCameraStorageInfos,
            videoManager.currentCamera,
            this
        ) { storage ->

            _stateFlow.update { state -> state.copy(
                sdRemainingMemoryMb = storage?.getCameraStorageInfoByLocation(
                    CameraStorageLocation.SDCARD
                )?.storageLeftCapacity
            ) }
        }

        // Updates the state only; the isMetric field keeps its init value, so a reset after a
        // disconnect uses that value, not this one.
        userConfigManager.isMetricSystemFlow
            .onEach {
                _stateFlow.update { state -> state.copy(isMetricSystem = it) }
            }
            .catch {

            }
            .launchIn(defaultCoroutineScope)
            .apply {
                listeningDataJobs.add(this)
            }

        // Device Health - health messages flow
        deviceHealthDataSource?.healthStateFlow
            ?.onEach { messages ->
                _stateFlow.update { state -> state.copy(healthMessages = messages) }
            }
            ?.catch { }
            ?.launchIn(defaultCoroutineScope)
            ?.apply { listeningDataJobs.add(this) }

        // Device Health - device status flow
        deviceHealthDataSource?.deviceStatusFlow
            ?.onEach { status ->
                _stateFlow.update { state -> state.copy(deviceStatus = status) }
            }
            ?.catch { }
            ?.launchIn(defaultCoroutineScope)
            ?.apply { listeningDataJobs.add(this) }
    }

    /**
     * Removes every key listener registered with this object as owner, then cancels the collected
     * jobs and clears the list so the next start begins empty. The state itself is not touched.
     */
    private fun stopListeningChanges() {
        keyManager.cancelListen(this)
        listeningDataJobs.forEach {
            it.cancelCoroutine()
        }
        listeningDataJobs.clear()
    }
}
