/*
 * Merges drone, gimbal, battery, laser rangefinder, phone location and user-config streams into
 * one TelemetryData snapshot exposed as a read-only StateFlow. init starts one collector per
 * source, each passed through throttleLatest with THROTTLE_MS and launched in a scope from
 * BaseManager. Each collector changes only its own fields through update and copy, so writers
 * never overwrite each other's fields. The rcDroneDistanceEnable flag is set by the user-config
 * collector and read by the three collectors that write rcLateralDistance. reset puts the snapshot
 * back to defaults and then calls cancelScopes.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_common.distanceToOrNull
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.telemetry.TelemetryData
import com.dorsalix.icarus.core_common.telemetry.TelemetryDataProvider
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyBatteryManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.GimbalManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlin.math.abs
import kotlin.math.hypot

class TelemetryDataProviderImpl(
    private val djiManager: AutoflyDJIManager,
    private val batteryManager: AutoflyBatteryManager,
    private val userLocationProvider: AutoflyUserLocationProvider,
    private val laserManager: LaserManager?,
    private val gimbalManager: GimbalManager,
    private val userConfigManager: UserConfigManager,
) : BaseManager(), TelemetryDataProvider {
    /**
     * The single shared snapshot. MutableStateFlow.update retries its lambda until the
     * compare-and-set succeeds, so a copy built from a stale value is never kept.
     */
    private var _telemetryDataFlow: MutableStateFlow<TelemetryData> = MutableStateFlow(TelemetryData())

    override val telemetryDataFlow: StateFlow<TelemetryData> = _telemetryDataFlow.asStateFlow()

    /**
     * Starts true, so the RC distance is computed until user config says otherwise.
     */
    private var rcDroneDistanceEnable: Boolean = true
    /**
     * The snapshot goes back to TelemetryData defaults before cancelScopes runs; init has to be
     * called again to start collecting.
     */
    override fun reset() {
        _telemetryDataFlow.update { TelemetryData() }
        cancelScopes()
    }

    override fun init() {
        // Horizontal speed is the length of the x/y vector, e.g. x=3, y=4 gives 5. For vertical
        // speed, z=2.5 becomes -2.5, while z=-0.05 becomes 0.05.
        djiManager.velocityFlow.throttleLatest(THROTTLE_MS).onEach {
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(
                    horizontalSpeed = if (it?.x != null && it.y != null) hypot(it.x!!, it.y!!)
                        .toFloat() else 0f,
                    // Invert the z axis; near-zero values stay unsigned
                    verticalSpeed = it?.z?.toFloat()?.let { speed ->
                        if (abs(speed) < 0.1f) abs(speed)
                        else speed * -1
                    } ?: 0f
                )
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

        // A location that fails isLocationCorrect is stored as null rather than as a bad point.
        djiManager.homeLocationFlow.throttleLatest(THROTTLE_MS).onEach { location ->
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(
                    homeLocationPoint = if (location.isLocationCorrect()) location else null,
                )
            }
        }.catch {
        }.launchIn(defaultCoroutineScope)

        // The distance is measured from djiManager.homeLocation as read now, not from
        // homeLocationPoint. homeDistance is 0f when either point is missing. rcLateralDistance is
        // null when the flag is off or the phone location is unknown.
        djiManager.aircraftLocation3DFlow.throttleLatest(THROTTLE_MS).onEach { location ->
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(
                    homeDistance = djiManager.homeLocation.distanceToOrNull(location) ?: 0f,
                    rcLateralDistance = if (rcDroneDistanceEnable)
                        userLocationProvider.currentLocation?.distanceToOrNull(location) else null,
                    homeHeight = location?.altitude ?: 0f,
                    aircraftLocationPoint = location
                )
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

        djiManager.aircraftHeading360Flow.throttleLatest(THROTTLE_MS).onEach {
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(heading = it?.toFloat())
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

        // Null or NaN readings are dropped, so the last valid aslAltitude stays in place.
        djiManager.aslAltitudeEGM96Flow.throttleLatest(THROTTLE_MS).onEach {
            if (it != null && !it.isNaN()) {
                _telemetryDataFlow.update { telemetryData ->
                    telemetryData.copy(aslAltitude = it)
                }
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)


        // The wind direction is kept as its name string, and the speed is truncated to an Int.
        djiManager.windInfoFlow.throttleLatest(THROTTLE_MS).onEach {
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(
                    windSpeed = it?.speed?.toInt(),
                    windDirection = it?.direction?.name
                )
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

        // A null flying state counts as not flying.
        djiManager.isFlyingStateFlow.throttleLatest(THROTTLE_MS).onEach {
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(isFlying = it.isFlying ?: false)
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)
        // The pitch comes from the emitted attitude. The yaw is read from the manager's relative
        // heading at the time of the emission.
        gimbalManager.attitudeFlow.throttleLatest(THROTTLE_MS).onEach {
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(
                    gimbalPitch = it?.pitch?.toInt(),
                    gimbalYaw = gimbalManager.gimbalHeadingRelativeAircraft?.toFloat()
                )
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

        // Average charge across all batteries. Until a battery reports, the array is empty: it is
        // skipped, since dividing by its size would end this collector.
        batteryManager.batteryChargeArrayFlow.throttleLatest(THROTTLE_MS).onEach { charges ->
            if (charges.isEmpty()) return@onEach
            // Example: charges [80, 70] give 75.
            _telemetryDataFlow.update { data ->
                data.copy(batteryPercentage = charges.sum() / charges.size)
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

        // When there is no laser manager, nothing is collected and the lrf fields keep their
        // defaults.
        laserManager?.laserInfoFlow?.throttleLatest(THROTTLE_MS)?.onEach {
            _telemetryDataFlow.update { telemetryData ->
                telemetryData.copy(
                    lrfDistance = it.targetDistance,
                    lrfLocation = it.targetLocation,
                    lrfState = it.measureState
                )
            }
        }?.catch {
        }?.launchIn(defaultCoroutineScope)

        // After storing the flag, rcLateralDistance is recomputed at once, so a toggle shows
        // without waiting for the next location update. This collector runs on ioCoroutineScope,
        // while the others use defaultCoroutineScope.
        userConfigManager.isRcToDroneDistanceOn.throttleLatest(THROTTLE_MS).onEach {
            rcDroneDistanceEnable = it
           _telemetryDataFlow.update {telemetryData->
               telemetryData.copy(rcLateralDistance=if(rcDroneDistanceEnable)
                   userLocationProvider.currentLocation?.distanceTo(djiManager.aircraftLocation3D)?.toFloat() else null)
           }
        }.catch {

        }.launchIn(ioCoroutineScope)

        // Uses the provider's current location and djiManager.aircraftLocation3D rather than the
        // emitted value, so it is computed the same way as the config collector.
        userLocationProvider.currentLocationFlow.throttleLatest(THROTTLE_MS).onEach {
            _telemetryDataFlow.update {telemetryData->
                telemetryData.copy(rcLateralDistance=if(rcDroneDistanceEnable)
                    userLocationProvider.currentLocation?.distanceTo(djiManager.aircraftLocation3D)?.toFloat() else null)
            }
        }.catch {

        }.launchIn(defaultCoroutineScope)

    }

    companion object {
        /**
         * This interval is passed to throttleLatest for every source in init.
         */
        private const val THROTTLE_MS = 200L
    }
}
