/*
 * Turns drone telemetry into display-ready LiveData strings and numbers for a flight screen,
 * converting each value to metric or imperial units before posting it. init wires up two flows:
 * the user's unit preference and the product connection state. A connection starts a collector on
 * the provider's telemetry stream, and a disconnection cancels it and resets the provider. Every
 * update ends in handleStateChange, which formats the values and posts them. A unit change
 * re-renders the latest snapshot through the same path, so the shared isMetricSystem flag must be
 * set before that call.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.oneDigitAfterDot
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.extensions.visibleShortText
import com.dorsalix.icarus.core_common.helpers.metricCheck
import com.dorsalix.icarus.core_common.helpers.metricCheckFormattedWithMeasurement
import com.dorsalix.icarus.core_common.helpers.speedMetricCheck
import com.dorsalix.icarus.core_common.telemetry.TelemetryData
import com.dorsalix.icarus.core_common.telemetry.TelemetryDataProvider
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AutoflyTelemetryViewModel(
    private val application: Application,
    private val djiManager: AutoflyDJIManager,
    private val telemetryDataProvider: TelemetryDataProvider,
    private val userConfigManager: UserConfigManager
) : BaseViewModel() {
    /**
     * Handle to the current telemetry collector; null while no product is connected, so at most
     * one collector runs at a time.
     */
    private var telemetryJob: Job? = null

    val speedMetrics = MutableLiveData("m/s")
    val distanceMetrics = MutableLiveData("m")
    val homeDistanceMetrics = MutableLiveData("m")
    val lrfDistanceMetrics = MutableLiveData("m")
    val rcLateralDistanceMetrics = MutableLiveData("m")

    /**
     * Zero placeholders shown until the first telemetry snapshot is posted; the digit count
     * differs between speed and distance fields.
     */
    val verticalSpeedValue = MutableLiveData("00.0")
    val horizontalSpeedValue = MutableLiveData("00.0")
    val distanceToHomeValue = MutableLiveData("000.0")
    val heightFromHomeValue = MutableLiveData("000.0")
    val aslAltitudeValue = MutableLiveData<String?>(null)
    val windValue by lazy { MutableLiveData<String?>(null) }
    val windMetric = MutableLiveData("")
    val headingValue = MutableLiveData(0F)
    val gimbalPitchValue = MutableLiveData(0)
    val gimbalYawValue = MutableLiveData(0F)
    val lrfValue = MutableLiveData<String?>(null)
    val batteryPercentage = MutableLiveData<Int?>(null)
    val rcLateralDistanceValue = MutableLiveData<String?>(null)

    /**
     * Synchronous read of the provider's latest snapshot, used to re-render when units change
     * without waiting for a new emission.
     */
    val state: TelemetryData get() = telemetryDataProvider.telemetryDataFlow.value
    /**
     * Written only by the unit-preference collector and read by every formatting call; defaults to
     * metric until the flow emits.
     */
    private var isMetricSystem = true

    companion object {
        val TAG = AutoflyTelemetryViewModel::class.java.simpleName
        /**
         * Compile-time switch for the random-telemetry loop in init.
         */
        private const val EMULATE_TELEMETRY_DATA = false
    }

    /**
     * Each call launches new collectors in defaultCoroutineScope, so repeated calls would process
     * every emission more than once.
     */
    fun init() {
        userConfigManager.isMetricSystemFlow
            .onEach { value ->
                isMetricSystem = value
                // The distance unit label is shared by the generic distance field; the home, LRF
                // and RC distance units come from their own formatters instead.
                val lrfMetric = if (value) "m" else "ft"
                val speedMetric = if (value) "m/s" else "mph"
                speedMetrics.postValue(speedMetric)
                distanceMetrics.postValue(lrfMetric)
                // Re-formats the current snapshot right away so the shown values switch units
                // together with their labels.
                handleStateChange(state)
            }.catch {
            }.launchIn(defaultCoroutineScope)

        djiManager.isProductConnectedFlow
            .onEach { value ->
                if (value) {
                    // Cancelling before re-initialising means a repeated connected=true emission
                    // replaces the old collector instead of adding a second one.
                    telemetryJob?.cancelCoroutine()
                    telemetryJob = null
                    telemetryDataProvider.init()
                    // The telemetry stream goes through throttleLatest with 200L before
                    // formatting, so formatting and posting run on the throttled stream and not on
                    // every raw provider emission.
                    telemetryJob = telemetryDataProvider.telemetryDataFlow.throttleLatest(200L)
                        .onEach { state ->
                            handleStateChange(state)
                        }.catch {
                        }.launchIn(defaultCoroutineScope)
                } else {
                    telemetryJob?.cancelCoroutine()
                    telemetryJob = null
                    // Clears provider state on disconnect; the last posted LiveData values stay on
                    // screen until the next snapshot.
                    telemetryDataProvider.reset()
                }
            }.catch {
            }.launchIn(defaultCoroutineScope)

        // Feeds random telemetry every second instead of the drone's data
        if (EMULATE_TELEMETRY_DATA) {
            defaultCoroutineScope.launch {
                // Runs until defaultCoroutineScope is cancelled in onCleared; the delay at the end
                // is the suspension point where cancellation takes effect.
                while (true) {
                    val horizontalSpeed = (0..20).random().toFloat()
                    val verticalSpeed = (0..5).random().toFloat()
                    val homeDistance = (0..500).random().toFloat()
                    val homeHeight = (0..100).random().toFloat()
                    val heading = (0..360).random().toFloat()
                    val pitch = (-90..30).random()
                    val yaw = (-180..180).random().toFloat()
                    val aslAltitude = (0..500).random().toDouble()
                    val battery = (0..100).random()
                    val windSpeed = (0..15).random()
                    val windDirection = listOf(
                        "EAST", "WEST", "NORTH", "SOUTH", "NORTH_EAST", "NORTH_WEST", "SOUTH_EAST", "SOUTH_WEST", "WINDLESS"
                    ).random()
                    val rcLateralDistance = (0..500).random().toFloat()
                    val lrfDistance = (0..500).random().toFloat()

                    handleStateChange(
                        TelemetryData(
                            horizontalSpeed = horizontalSpeed, verticalSpeed = verticalSpeed,
                            homeDistance = homeDistance,
                            lrfDistance = lrfDistance,
                            batteryPercentage = battery,
                            rcLateralDistance = rcLateralDistance,

                            homeHeight = homeHeight,
                            isFlying = true,
                            heading = heading,
                            gimbalPitch = pitch,
                            gimbalYaw = yaw,
                            aslAltitude = aslAltitude,
                            windSpeed = windSpeed,
                            windDirection = windDirection
                        )
                    )

                    delay(1000)
                }
            }
        }
    }

    override fun onCleared() {
        // The telemetry job is cancelled explicitly before the scopes are torn down.
        telemetryJob?.cancelCoroutine()
        telemetryJob = null
        cancelScopes()
        super.onCleared()
    }

    fun isMetricSystem() = isMetricSystem

    /**
     * Uses postValue throughout, so it can be called from the background coroutines that collect
     * the flows as well as from the main thread.
     */
    fun handleStateChange(state: TelemetryData) {
        horizontalSpeedValue.postValue(state.horizontalSpeed.speedMetricCheck(isMetricSystem).oneDigitAfterDot(2))
        verticalSpeedValue.postValue(state.verticalSpeed.speedMetricCheck(isMetricSystem).oneDigitAfterDot(2))
        // Returns the formatted number together with its unit label, so the unit comes from the
        // formatter rather than being picked from isMetricSystem here.
        val (homeDistance, homeDistanceMetric) = state.homeDistance.metricCheckFormattedWithMeasurement(isMetricSystem, 3)
        this.distanceToHomeValue.postValue(homeDistance)
        this.homeDistanceMetrics.postValue(homeDistanceMetric)
        heightFromHomeValue.postValue(state.homeHeight.metricCheck(isMetricSystem).oneDigitAfterDot(3))
        // Missing heading, pitch or yaw fall back to zero rather than null.
        headingValue.postValue(state.heading ?: 0F)
        gimbalPitchValue.postValue(state.gimbalPitch ?: 0)
        gimbalYawValue.postValue(state.gimbalYaw ?: 0F)
        aslAltitudeValue.postValue(state.aslAltitude?.let { it.toFloat().metricCheck(isMetricSystem).oneDigitAfterDot(3) })
        batteryPercentage.postValue(state.batteryPercentage)

        // With no distance reading, the LRF field shows the short text for lrfState, and its unit
        // falls back to the plain m or ft label.
        val formattedLrf = state.lrfDistance?.metricCheckFormattedWithMeasurement(isMetricSystem, 3)
        if (formattedLrf != null) {
            lrfValue.postValue(formattedLrf.first)
            lrfDistanceMetrics.postValue(formattedLrf.second)
        } else {
            lrfValue.postValue(state.lrfState.visibleShortText(application))
            lrfDistanceMetrics.postValue(if (isMetricSystem) "m" else "ft")
        }

        val formattedRcLat = state.rcLateralDistance?.metricCheckFormattedWithMeasurement(isMetricSystem, 3)
        if (formattedRcLat != null) {
            rcLateralDistanceValue.postValue(formattedRcLat.first)
            rcLateralDistanceMetrics.postValue(formattedRcLat.second)
        } else {
            // Posting null clears the RC lateral distance when the value is absent, instead of
            // keeping a stale number.
            rcLateralDistanceValue.postValue(null)
            rcLateralDistanceMetrics.postValue(if (isMetricSystem) "m" else "ft")
        }

        handleWind(state)
    }

    private fun handleWind(state: TelemetryData) {
        // Wind is hidden unless isFlying is exactly true; both null and false clear it.
        if (state.isFlying != true) {
            windValue.postValue(null)
            return
        }
        val windSpeed = state.windSpeed?.toFloat()?.speedMetricCheck(isMetricSystem)
        val windDirection = state.windDirection.getWindDirectionArrow()

        // If either speed or direction is missing, nothing is posted, so the previous wind value
        // and unit remain; for example, speed 3 with direction "EAST" in metric gives the unit
        // text "m/s ←".
        if (windSpeed != null && windDirection != null) {
            windValue.postValue(windSpeed.oneDigitAfterDot(2))
            windMetric.postValue((if (isMetricSystem) "m/s" else "mph") + " " + windDirection)
        }
    }

    /**
     * Each arrow points opposite the named direction, and "WINDLESS" maps to a single space. Any
     * unknown name or null maps to null, which makes handleWind skip its update.
     */
    private fun String?.getWindDirectionArrow() = when (this) {
        "EAST" -> "←"
        "WEST" -> "→"
        "NORTH" -> "↓"
        "SOUTH" -> "↑"
        "NORTH_EAST" -> "↙"
        "NORTH_WEST" -> "↘"
        "SOUTH_EAST" -> "↖"
        "SOUTH_WEST" -> "↗"
        "WINDLESS" -> " "
        else -> null
    }

}
