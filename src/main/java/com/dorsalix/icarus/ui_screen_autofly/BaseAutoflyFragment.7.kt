package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.ui_common.TelemetryType
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * Base for autofly screens that binds mission, flight-path and telemetry sources to the view
 * lifecycle rather than the fragment lifecycle.
 */
abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    /**
     * Call only while the view exists: viewLifecycleOwner throws before onCreateView and after
     * onDestroyView.
     */
    protected open fun initMissionObservers() {
        // Each flow is collected only while the view lifecycle is at least RESUMED.
        val uiStateOwner = viewLifecycleOwner
        // Each flow gets its own launch because collect suspends until cancelled, so a second
        // collect in the same block would never start.
        uiStateOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below RESUMED and started again from
            // scratch when it resumes, so updates that arrive while paused reach the handlers only
            // if the flow replays them.
            uiStateOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionsViewModel.uiStateFlow.collect { uiState ->
                    renderMissionsUiState(uiState)
                }
            }
        }
        val missionStatusOwner = viewLifecycleOwner
        missionStatusOwner.lifecycleScope.launch {
            missionStatusOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStatusManager.missionStatusFlow.collect { status ->
                    onMissionStatusChanged(status)
                }
            }
        }
        // Only reacts when the mission switches between started and not started.
        val missionStartedFlow = missionStatusManager.missionStatusFlow.distinctUntilChangedBy { it.isStarted }
        val missionStartedOwner = viewLifecycleOwner
        missionStartedOwner.lifecycleScope.launch {
            missionStartedOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStartedFlow.collect { status ->
                    onMissionStartedChanged(status)
                }
            }
        }
        val flightPathOwner = viewLifecycleOwner
        flightPathOwner.lifecycleScope.launch {
            flightPathOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flightPathManager.eventsFlow.collect { event ->
                    onFlightPathEvent(event)
                }
            }
        }
        val originSelectedOwner = viewLifecycleOwner
        originSelectedOwner.lifecycleScope.launch {
            originSelectedOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionStatusManager.originSelectedMissionFlow.collect { mission ->
                    onOriginSelectedMission(mission)
                }
            }
        }
        val turbineConfigOwner = viewLifecycleOwner
        turbineConfigOwner.lifecycleScope.launch {
            turbineConfigOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                turbineConfigManager.configFlow.collect { config ->
                    onTurbineConfigChanged(config)
                }
            }
        }
        val favoriteSIOwner = viewLifecycleOwner
        favoriteSIOwner.lifecycleScope.launch {
            favoriteSIOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                missionsViewModel.favoriteSIFlow.collect { favoriteSI ->
                    onFavoriteSIChanged(favoriteSI)
                }
            }
        }
    }

    /**
     * LiveData observers here are active from STARTED, so these values reach the view while
     * paused, unlike the flows below, which need RESUMED.
     */
    private fun initTelemetryObservers() {
        val vm = telemetryViewModel
        val fragment = this

        // One speed metric sets the units for both the vertical and horizontal rows.
        vm.speedMetrics.observe(viewLifecycleOwner) { speed ->
            fragment.telemetryView?.setTelemetryMetric(TelemetryType.VERTICAL_SPEED, speed)
            telemetryView?.setTelemetryMetric(TelemetryType.HORIZONTAL_SPEED, speed)
        }
        // One distance metric sets the units for both the home-height and ASL rows.
        vm.distanceMetrics.observe(viewLifecycleOwner) { distance ->
            fragment.telemetryView?.setTelemetryMetric(TelemetryType.HOME_HEIGHT, distance)
            telemetryView?.setTelemetryMetric(TelemetryType.ASL_ALTITUDE, distance)
        }
        vm.homeDistanceMetrics.observe(viewLifecycleOwner) { distanceMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.HOME_DISTANCE, distanceMetric)
        }
        vm.lrfDistanceMetrics.observe(viewLifecycleOwner) { distanceMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.LRF_DISTANCE, distanceMetric)
        }
        vm.rcLateralDistanceMetrics.observe(viewLifecycleOwner) { distanceMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.RC_DRONE_DISTANCE, distanceMetric)
        }

        vm.distanceToHomeValue.observe(viewLifecycleOwner) { distanceToHome ->
            telemetryView?.setTelemetryValue(TelemetryType.HOME_DISTANCE, distanceToHome)
        }
        vm.heightFromHomeValue.observe(viewLifecycleOwner) { heightFromHome ->
            telemetryView?.setTelemetryValue(TelemetryType.HOME_HEIGHT, heightFromHome)
        }
        // The value is written before the row is shown, so it never appears with an old value; a
        // null hides the row.
        vm.aslAltitudeValue.observe(viewLifecycleOwner) { aslAltitude ->
            if (aslAltitude != null) {
                telemetryView?.setTelemetryValue(TelemetryType.ASL_ALTITUDE, aslAltitude)
                telemetryView?.setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, true)
            } else {
                telemetryView?.setTelemetryVisibility(TelemetryType.ASL_ALTITUDE, false)
            }
        }
        vm.horizontalSpeedValue.observe(viewLifecycleOwner) { horizontalSpeed ->
            telemetryView?.setTelemetryValue(TelemetryType.HORIZONTAL_SPEED, horizontalSpeed)
        }
        vm.verticalSpeedValue.observe(viewLifecycleOwner) { verticalSpeed ->
            telemetryView?.setTelemetryValue(TelemetryType.VERTICAL_SPEED, verticalSpeed)
        }
        vm.windValue.observe(viewLifecycleOwner) { wind ->
            onWindValueChanged(vm, fragment, wind)
        }
        vm.windMetric.observe(viewLifecycleOwner) { windMetric ->
            telemetryView?.setTelemetryMetric(TelemetryType.WIND, windMetric)
        }
        // A null heading leaves the compass at its last heading instead of resetting it.
        vm.headingValue.observe(viewLifecycleOwner) { heading ->
            heading?.let { telemetryView?.setCompassHeading(it) }
        }
        vm.gimbalPitchValue.observe(viewLifecycleOwner) { pitch ->
            telemetryView?.setCompassGimbalPitch(pitch)
        }
        vm.gimbalYawValue.observe(viewLifecycleOwner) { yaw ->
            yaw?.let { telemetryView?.setCompassGimbalYaw(it) }
        }
        vm.lrfValue.observe(viewLifecycleOwner) { lrf ->
            onLrfValueChanged(vm, fragment, lrf)
        }
        // A null percentage hides the battery view; a later value shows it again.
        vm.batteryPercentage.observe(viewLifecycleOwner) { percentage ->
            if (percentage != null) {
                batteryView?.visible()
                batteryView?.setBatteryPercentage(percentage)
            } else {
                batteryView?.gone()
            }
        }
        vm.rcLateralDistanceValue.observe(viewLifecycleOwner) { lateral ->
            onRcLateralDistanceChanged(vm, fragment, lateral)
        }
        // LTE connection state — update the indicator whenever the manager emits a new state.
        lteManager?.stateFlow?.let { stateFlow ->
            val lteOwner = viewLifecycleOwner
            lteOwner.lifecycleScope.launch {
                lteOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    stateFlow.collect { state ->
                        statusIndicatorView.setLTEConnected(state == LTEConnectionState.CONNECTED)
                    }
                }
            }
        }

        val rcSignalOwner = viewLifecycleOwner
        rcSignalOwner.lifecycleScope.launch {
            rcSignalOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                djiManager.rcSignalFlow.collect { levels ->
                    setupRcSignalLevel(levels.downlink, levels.uplink)
                }
            }
        }
    }
}
