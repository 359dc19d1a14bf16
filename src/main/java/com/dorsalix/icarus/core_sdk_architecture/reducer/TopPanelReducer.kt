/*
 * Gathers connection, flight, health, status, RTK/GPS, battery, network, RC/LTE, IoT, geofence and
 * flight-time sources into one TopPanelState, exposed read-only through state. wire launches one
 * collector per source, or per combined group of sources, in the caller's scope, and records each
 * Job so that unwire can cancel them. Each collector writes only its own slice of the shared state
 * through update. Health messages are compared with the previous emission to build a capped
 * history of new arrivals. Battery and IoT values are turned into widget states by mapBattery,
 * batteryStatus and mapIot. When lteManager is null, a fixed default LTEConnectionState takes its
 * place, so the RC/LTE state still updates on RC changes.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import android.util.Log
import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_common.ApiResourceStatus
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common_essentials.userFriendlyName
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyWarningLevel
import com.dorsalix.icarus.core_models.local.BatteryConfigState
import com.dorsalix.icarus.core_models.local.BatteryInfo
import com.dorsalix.icarus.core_models.local.BatteryStatusType
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.core_models.local.DeviceHealthHistoryEntry
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.IotStatusType
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.core_models.local.RcLteSignalState
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.core_models.local.RtkConnectionState
import com.dorsalix.icarus.core_models.local.RtkPositioningSolution
import com.dorsalix.icarus.core_models.local.SimulatorState
import com.dorsalix.icarus.core_models.local.SystemStatusState
import com.dorsalix.icarus.core_models.local.TopPanelState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyLTEManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.feature_aws.IotManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Holds no view logic: it owns the mutable state, the health-message baseline and the launched
 * jobs. The contracts, managers and repository are only read from, apart from setRtkEnabled.
 */
class TopPanelReducer(
    private val djiManager: AutoflyDJIManager,
    private val connectionContract: SdkDeviceConnectionContract,
    private val telemetryContract: SdkDeviceTelemetryContract,
    private val batteryContract: SdkDeviceBatteryContract,
    private val lteManager: AutoflyLTEManager?,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val iotManager: IotManager,
    private val taskGeofencingManager: AutoflyTaskGeofencingManager,
    private val dataStoreRepository: DataStoreRepository,
    internal val audioUtil: AudioUtil,
) {
    companion object {
        /**
         * Used as the tag by every catch block in wire, so all collector failures log under the
         * class name.
         */
        internal val TAG = TopPanelReducer::class.java.simpleName
    }

    /**
     * Starts from a default TopPanelState, so each field keeps its default until its source first
     * emits; combined groups wait until every one of their inputs has emitted.
     */
    private val _state = MutableStateFlow(TopPanelState())
    val state = _state.asStateFlow()

    /**
     * Holds the full health list from the last emission, snoozed messages included. It is the
     * baseline for deciding which messages are new, and it is written only inside the health
     * update.
     */
    private var previousHealthMessages: List<AutoflyDeviceHealthMessage> = emptyList()
    /**
     * Appended to by wire and emptied by unwire; calling wire twice without unwire leaves two
     * collectors per source.
     */
    private val jobs: MutableList<Job> = mutableListOf()

    /**
     * Each collector ends in catch, which only logs. After a source throws, that collector
     * completes and its part of the state stays frozen at its last value until wire runs again.
     */
    fun wire(scope: CoroutineScope) {
        // Connectivity
        jobs += connectionContract.isConnectedFlow
            .onEach { isConnected -> update { state -> state.copy(isConnected = isConnected) } }
            .catch { e -> Log.e(TAG, "Connection flow failed", e) }
            .launchIn(scope)

        // Flight state
        jobs += telemetryContract.isFlyingFlow
            .onEach { isFlying -> update { state -> state.copy(isFlying = isFlying) } }
            .catch { e -> Log.e(TAG, "Flying flow failed", e) }
            .launchIn(scope)

        // Device health messages (with snooze)
        jobs += combine(
            telemetryContract.healthMessagesFlow,
            dataStoreRepository.getStringFlow("snoozed_health_message_codes")
        ) { healthMessages, snoozedCodes ->
            deviceHealthPairing(healthMessages.orEmpty(), snoozedCodes)
        }
            .onEach { (healthMessages, snoozedCodes) ->
                val baseline = previousHealthMessages
                // The baseline is read before update because MutableStateFlow.update may run its
                // lambda again when another collector changes state at the same moment; the retry
                // then compares against the same baseline.
                update { state ->
                    val newMessages = healthMessages.filter { newMessage ->
                        baseline.none { oldMsg ->
                            when {
                                // An old message that has an information code matches only by
                                // code. One without a code matches by title. Example: an old
                                // message with no code and title "A" makes a new message titled
                                // "A" not new, whatever its code.
                                oldMsg.informationCode != null -> oldMsg.informationCode == newMessage.informationCode
                                else -> oldMsg.title == newMessage.title
                            }
                        }
                    }

                    // New entries go in front, newest first, and only 10 are kept. Example: 3 new
                    // messages on top of 9 stored give 12, trimmed to the 3 new ones plus the 7
                    // most recent old ones.
                    val updatedHistory = if (newMessages.isNotEmpty()) {
                        // Every message that is new in the same emission gets the same timestamp.
                        val timestamp = System.currentTimeMillis()
                        val newHistoryEntries =
                            newMessages.map { DeviceHealthHistoryEntry(it, timestamp) }
                        (newHistoryEntries + state.deviceHealthState.history).take(10)
                    } else {
                        // When messages only disappear or stay the same, the history is left as it
                        // was; removals are never recorded.
                        state.deviceHealthState.history
                    }
                    // The baseline gets the unfiltered list, so a snoozed message that stays
                    // present is not re-added to the history. A message that vanishes and later
                    // returns counts as new again.
                    previousHealthMessages = healthMessages

                    state.copy(
                        deviceHealthState = DeviceHealthAndStatusState(
                            messages = healthMessages.filter {
                                // The snooze key is the information code, or the title when there
                                // is no code. messages and snoozedMessages split the list between
                                // them, so each message lands in exactly one.
                                !snoozedCodes.contains(it.informationCode ?: it.title)
                            },
                            snoozedMessages = healthMessages.filter {
                                snoozedCodes.contains(it.informationCode ?: it.title)
                            },
                            snoozedCodes = snoozedCodes,
                            history = updatedHistory
                        )
                    )
                }
            }
            .catch { e -> Log.e(TAG, "Health messages flow failed", e) }
            .launchIn(scope)

        // Device status and flight mode
        jobs += combine(
            telemetryContract.deviceStatusFlow,
            telemetryContract.flightModeFlow
        ) { deviceStatus, flightMode ->
            Pair(deviceStatus, flightMode)
        }
            .onEach { (deviceStatus, flightMode) ->
                val message = deviceStatus?.message ?: ""
                // Example: mode M with status message "Weak signal" gives "<M's friendly name> -
                // Weak signal". With a blank or missing message, only the mode name is shown and
                // there is no separator. A null mode is shown as UNKNOWN.
                val modeDescription =
                    "${(flightMode ?: AutoflyFlightMode.UNKNOWN).userFriendlyName()}${if (message.isNotBlank()) " - " else ""}"
                // With no device status, the text is just the mode and the level falls back to
                // GOOD.
                val systemStatus = SystemStatusState(
                    text = modeDescription + message,
                    level = deviceStatus?.warningLevel ?: AutoflyWarningLevel.GOOD
                )
                update { it.copy(systemStatus = systemStatus) }
            }
            .catch { e -> Log.e(TAG, "Device status flow failed", e) }
            .launchIn(scope)

        // Air sense
        jobs += telemetryContract.airSenseLevelFlow
            .onEach { level -> update { state -> state.copy(airSense = AirSenseWidgetState(level)) } }
            .catch { e -> Log.e(TAG, "Air sense flow failed", e) }
            .launchIn(scope)

        // Simulator
        jobs += telemetryContract.isSimulatorFlow
            .onEach { isOn ->
                update { state ->
                    state.copy(
                        simulator = SimulatorState(
                            isVisible = telemetryContract.isSimulatorAvailable,
                            isActive = isOn
                        )
                    )
                }
            }
            .catch { e -> Log.e(TAG, "Simulator flow failed", e) }
            .launchIn(scope)

        // RTK details consolidation (emits all RTK fields together)
        val rtkLinkFlow = combine(
            telemetryContract.rtkHardwareConnectedFlow,
            telemetryContract.isRtkOnFlow,
            telemetryContract.rtkConnectionStateFlow,
            telemetryContract.rtkSatelliteCountFlow,
            telemetryContract.rtkKeepingStatusFlow
        ) { hardwareConnected, enabled, connectionState, satelliteCount, keepingStatus ->
            rtkLinkCombiner(hardwareConnected, enabled, connectionState, satelliteCount, keepingStatus)
        }
        // Layers positioning solution and time since fix onto the five-field link result. This
        // consolidated flow feeds only the GPS widget below, so the widget changes when any of the
        // seven RTK inputs or the two GPS inputs change.
        val rtkDetailsFlow = combine(
            rtkLinkFlow,
            telemetryContract.rtkPositioningSolutionFlow,
            telemetryContract.rtkSecondsSinceFixFlow
        ) { details, solution, secondsSinceFix ->
            rtkDetailsCombiner(details, solution, secondsSinceFix)
        }

        // GPS + RTK widget state
        jobs += combine(
            telemetryContract.gpsSatellitesCountFlow,
            telemetryContract.gpsSignalQualityPercentFlow,
            rtkDetailsFlow
        ) { sats, quality, rtk ->
            WireGpsWidgetState()(sats, quality, rtk)
        }
            .distinctUntilChanged()
            .onEach { gps -> update { it.copy(gps = gps) } }
            .catch { e -> Log.e(TAG, "GPS flow failed", e) }
            .launchIn(scope)

        // RTK fix loss while flying
        val rtkFixLossDetector = RtkFixLossDetector()
        // Only logs; TopPanelState is not changed here. The detector gets wall-clock milliseconds,
        // and a new detector is created on every wire, so whatever it tracks starts over after a
        // rewire.
        jobs += combine(
            telemetryContract.rtkConnectionStateFlow,
            telemetryContract.isFlyingFlow
        ) { connectionState, isFlying ->
            Pair(connectionState, isFlying)
        }
            .onEach { (connectionState, isFlying) ->
                if (rtkFixLossDetector.onState(connectionState, isFlying, System.currentTimeMillis())) {
                    // Logged when onState returns true for the current connection state, flying
                    // flag and time.
                    Log.e(TAG, "RTK fix lost detected while flying")
                }
            }
            .catch { e -> Log.e(TAG, "RTK fix loss flow failed", e) }
            .launchIn(scope)

        // Network connectivity flag
        jobs += networkConnectivityManager.isNetworkAvailableFlow
            .onEach { isAvailable -> update { state -> state.copy(isNetworkAvailable = isAvailable) } }
            .catch { e -> Log.e(TAG, "Network flow failed", e) }
            .launchIn(scope)

        // Battery (flow combiner)
        jobs += combine(
            batteryContract.batteryChargeArrayFlow,
            batteryContract.batteriesTemperaturesFlow,
            batteryContract.batteryVoltagesArrayFlow,
            batteryContract.isLowBatteryFlow,
            ::mapBattery
        )
            .distinctUntilChanged()
            .onEach { batteryState -> update { it.copy(battery = batteryState) } }
            .catch { e -> Log.e(TAG, "Battery flow failed", e) }
            .launchIn(scope)

        // RC + LTE combined state
        jobs += combine(
            djiManager.rcSignalFlow,
            lteManager?.stateFlow ?: MutableStateFlow(LTEConnectionState())
        ) { rcState, lte ->
            toRcLteSignalState(rcState, lte)
        }
            .distinctUntilChanged()
            .onEach { state -> update { it.copy(rcLte = state) } }
            .catch { e -> Log.e(TAG, "RC/LTE flow failed", e) }
            .launchIn(scope)

        // IoT connection status
        jobs += iotManager.iotConnectionStatus
            .map { mapIot(it) }
            .distinctUntilChanged()
            .onEach { iotState -> update { it.copy(iotState = iotState) } }
            .catch { e -> Log.e(TAG, "IoT flow failed", e) }
            .launchIn(scope)

        // Geofence status
        jobs += taskGeofencingManager.isGeofenceControlActiveFlow
            .onEach { isActive -> update { it.copy(isGeofenceActive = isActive) } }
            .catch { e -> Log.e(TAG, "Geofence flow failed", e) }
            .launchIn(scope)

        // Remaining flight time
        val batteryConfigFlow = combine(
            batteryContract.batteryChargeArrayFlow
                .map { charges -> charges?.minOrNull() ?: 100 },
            batteryContract.needToLandPercentageFlow,
            batteryContract.needToGoHomePercentageFlow,
            batteryContract.lowThresholdPercentageFlow,
            batteryContract.seriousLowThresholdPercentageFlow
        ) { currentPercent, needToLandThreshold, needToGoHomeThreshold, lowThreshold, seriousLowThreshold ->
            batteryConfigFlowMapper(currentPercent, needToLandThreshold, needToGoHomeThreshold, lowThreshold, seriousLowThreshold)
        }
        // Above, batteryConfigFlow takes the lowest charge among packs, or 100 when the array is
        // null or empty, so the weakest pack is what gets compared against the thresholds.
        // Example: [80, 62] gives 62.
        jobs += combine(
            batteryConfigFlow,
            batteryContract.remainingFlightTimeSecondsFlow
        ) { batteryConfigState, remainingTime ->
            withFormattedRemainingTime(batteryConfigState, remainingTime)
        }
            .distinctUntilChanged()
            .onEach { state -> update { it.copy(remainingFlightTime = state) } }
            .catch { e -> Log.e(TAG, "Remaining flight time flow failed", e) }
            .launchIn(scope)
    }

    /**
     * Cancels every recorded collector and forgets it; _state keeps its last values and is not
     * reset.
     */
    fun unwire() {
        // cancelCoroutine is applied to each job in the order they were launched.
        jobs.forEach { job -> job.cancelCoroutine() }
        // Clearing prevents a later unwire from cancelling the same jobs again and lets a later
        // wire start with an empty list.
        jobs.clear()
    }

    /**
     * Funnels every write through MutableStateFlow.update, an atomic compare-and-set. Concurrent
     * collectors therefore never overwrite each other's slices, but a transform may run more than
     * once.
     */
    private fun update(transform: (TopPanelState) -> TopPanelState) {
        _state.update { current -> transform(current) }
    }

    /**
     * Picks the widget shape from the number of packs, with a null array counting as zero. Voltage
     * and temperature are read at the same index as the charge and are null when their array is
     * missing or shorter.
     */
    internal fun mapBattery(
        charges: IntArray?,
        temperatures: DoubleArray?,
        voltages: IntArray?,
        isLow: Boolean
    ): BatteryWidgetState {
        // Example: charges [70, 68] with voltages [15000] gives Dual; the second pack has a null
        // voltage.
        return when (charges?.size ?: 0) {
            // No charge data at all is shown as Disconnected; temperature, voltage and the low
            // flag are ignored.
            0 -> {
                BatteryWidgetState.Disconnected
            }

            1 -> {
                BatteryWidgetState.Single(
                    BatteryInfo(
                        percentage = charges?.getOrNull(0) ?: 0,
                        voltage = voltages?.getOrNull(0),
                        temperature = temperatures?.getOrNull(0),
                        status = batteryStatus(charges?.getOrNull(0), isLow),
                    ),
                )
            }

            2 -> {
                BatteryWidgetState.Dual(
                    info1 = BatteryInfo(
                        percentage = charges?.getOrNull(0) ?: 0,
                        voltage = voltages?.getOrNull(0),
                        temperature = temperatures?.getOrNull(0),
                        status = batteryStatus(charges?.getOrNull(0), isLow),
                    ),
                    info2 = BatteryInfo(
                        percentage = charges?.getOrNull(1) ?: 0,
                        voltage = voltages?.getOrNull(1),
                        temperature = temperatures?.getOrNull(1),
                        status = batteryStatus(charges?.getOrNull(1), isLow),
                    ),
                )
            }

            else -> {
                // With three or more packs, the average is truncated toward zero. Example: [33,
                // 34, 34] averages 33.67 and shows 33. Voltage and temperature come from the first
                // pack only.
                val avgCharge = charges?.average()?.toInt() ?: 0
                val temp = temperatures?.firstOrNull()
                val voltage = voltages?.firstOrNull()
                BatteryWidgetState.Aggregate(
                    BatteryInfo(
                        percentage = avgCharge,
                        voltage = voltage,
                        temperature = temp,
                        status = batteryStatus(percentage = avgCharge, isLow = isLow),
                    ),
                )
            }
        }
    }

    /**
     * Thresholds are read synchronously from batteryContract on every call, not from the threshold
     * flows used for remaining flight time. A null percentage gives ERROR.
     */
    private fun batteryStatus(
        percentage: Int?,
        isLow: Boolean
    ): BatteryStatusType {
        if (percentage == null) return BatteryStatusType.ERROR
        val seriousLowThreshold = batteryContract.seriousLowThresholdPercentage
        val lowThreshold = batteryContract.lowThresholdPercentage
        return when {
            // When both thresholds are known, the serious-low check comes before the isLow flag.
            // Example: serious 10 and low 25 give 8 -> LAND_IMMEDIATELY, 20 -> WARNING, 40 with
            // isLow -> WARNING, and 40 without it -> NORMAL.
            seriousLowThreshold != null && lowThreshold != null -> {
                when {
                    percentage <= seriousLowThreshold -> BatteryStatusType.LAND_IMMEDIATELY
                    isLow || percentage <= lowThreshold -> BatteryStatusType.WARNING
                    else -> BatteryStatusType.NORMAL
                }
            }

            else -> {
                // When either threshold is null, only the isLow flag decides, so even a very low
                // percentage shows as NORMAL if isLow is false.
                when {
                    isLow -> BatteryStatusType.WARNING
                    else -> BatteryStatusType.NORMAL
                }
            }
        }
    }

    /**
     * The order of the branches decides overlapping cases. LOADING wins even when an error is
     * present, an error wins over any data, and a resource with null data and no error that is not
     * loading counts as CONNECTING.
     */
    internal fun mapIot(resource: ApiResource<Boolean>): IotState {
        val status = when {
            resource.status == ApiResourceStatus.LOADING -> {
                IotStatusType.CONNECTING
            }

            resource.error != null -> {
                IotStatusType.DISCONNECTED
            }

            resource.data == true -> {
                IotStatusType.CONNECTED
            }

            resource.data == false -> {
                IotStatusType.DISCONNECTED
            }

            else -> {
                IotStatusType.CONNECTING
            }
        }

        // The error message is passed on whatever the status is, so a LOADING resource that
        // carries an error shows CONNECTING together with that message.
        return IotState(iotStatus = status, error = resource.error?.message)
    }

    /**
     * Does not touch _state; any change reaches the panel only when the RTK flows wired in wire
     * emit it.
     */
    fun setRtkEnabled(enabled: Boolean) {
        telemetryContract.setRtkEnabled(enabled)
    }

    /**
     * The solution and secondsSinceFix defaults allow an instance to be built from the five link
     * fields alone.
     */
    internal data class RtkDetails(
        val hardwareConnected: Boolean,
        val enabled: Boolean,
        val connectionState: RtkConnectionState,
        val satelliteCount: Int,
        val keepingStatus: Boolean,
        val solution: RtkPositioningSolution = RtkPositioningSolution.UNKNOWN,
        val secondsSinceFix: Long? = null
    )
}
