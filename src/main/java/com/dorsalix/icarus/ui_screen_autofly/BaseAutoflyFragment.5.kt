package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.asLiveData
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.hideSystemUI
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_LAND
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_LANDING_CANCEL
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_LOW_TO_GROUND_LANDING
import com.dorsalix.icarus.core_models.local.ConfirmMessage.CONFIRM_RETURN_HOME
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.RthButtonMode
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    /**
     * Counts as active if broadcasting live, recording or playing; a null manager state counts as
     * inactive.
     */
    protected fun isMegaphoneActive(): Boolean = megaphoneManager.state?.run {
        isRealTimeBroadcasting || isRecordingAudio || isPlaying
    } ?: false

    // -- UI logic
    private fun initTopPanelRelatedViews() {
        // Seeded with the current state value so the panel reflects it right after setup.
        topPanelView?.setState(baseDroneViewModel.state.value.topPanel)
        topPanelView?.binding?.simulatorIndicatorWidget?.visibleElseGone(isSimulatorEnable())
        topPanelView?.binding?.simulatorIndicatorWidget?.setOnClickListener {
            // Tapping the simulator indicator toggles the simulator widget on and off.
            if (simulatorView == null) addSimulatorWidget() else removeSimulatorWidget()
        }
        topPanelView?.binding?.systemStatusWidget?.setOnClickListener {
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.PreFlightFlow)
        }
        topPanelView?.binding?.rcSignalWidget?.setOnClickListener { showRcSignalDetailsPopup() }
        topPanelView?.binding?.rcSignalWidget?.setRcSignalStrength(djiManager.rcSignal)
        topPanelView?.binding?.rcSignalWidget?.setLteState(lteManager?.state)
        topPanelView?.binding?.geofenceStateView?.setOnClickListener { showGeofenceStatePopup() }
        topPanelView?.setOnDeviceHealthClick { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.DeviceHealthClick) }
        topPanelView?.setOnAirSenseClick { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.AirSenseClick) }
        topPanelView?.setOnGpsSignalClick { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.GpsSignalClick) }
        topPanelView?.setOnBatteryClick { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.BatteryClick) }
        topPanelView?.setOnIotClick { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.IotClick) }
    }

    private fun initRightPanelRelatedViews() {
        rightPanelView?.setState(baseDroneViewModel.cameraPanelState.value)
        rightPanelView?.binding?.cameraSettingsButton?.setOnClickListener { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.CameraSettingsClick) }
        rightPanelView?.binding?.photoVideoSwitchButton?.setOnClickListener { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.PhotoVideoSwitchClick) }
        rightPanelView?.binding?.captureButton?.setOnClickListener { baseDroneViewModel.onAction(AutoflyScreenAction.Layout.CaptureClick) }
        rightPanelView?.binding?.returnHomeButton?.setOnClickListener {
            // The same button cancels an active return-home when the panel shows CANCEL mode; the
            // going-home flag is set only when starting one.
            val confirmMessage = if (baseDroneViewModel.cameraPanelState.value.flight.rthButton == RthButtonMode.CANCEL) {
                CONFIRM_CANCELING_RETURN_HOME
            } else {
                baseDroneViewModel.setGoingHomeClicked(true)
                CONFIRM_RETURN_HOME
            }
            showConfirmationDialog(confirmMessage)
            // Under full remote control the same confirm message is mirrored over IoT so the
            // remote side sees the prompt shown locally.
            if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                iotViewModel.sendConfirmMessage(confirmMessage)
            }
        }
        rightPanelView?.binding?.takeOffButton?.setOnClickListener {
            if (baseDroneViewModel.isFlying()) {
                // While flying and already returning home, this button offers to cancel
                // return-home instead of landing; the early return skips the landing check.
                if (baseDroneViewModel.cameraPanelState.value.flight.isReturningHome) {
                    showConfirmationDialog(CONFIRM_CANCELING_RETURN_HOME)
                    if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                        iotViewModel.sendConfirmMessage(CONFIRM_CANCELING_RETURN_HOME)
                    }
                    return@setOnClickListener
                }
                // The landing state arrives through a callback, so the dialog opens only once it
                // answers: cancel if landing, else land, clearing the going-home flag.
                baseDroneViewModel.takeOffManager.isLanding {
                    val confirmMessage = if (it) {
                        CONFIRM_LANDING_CANCEL
                    } else {
                        baseDroneViewModel.setGoingHomeClicked(false)
                        CONFIRM_LAND
                    }
                    showConfirmationDialog(confirmMessage)
                    if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                        iotViewModel.sendConfirmMessage(confirmMessage)
                    }
                }
            } else {
                val takeOffWarning = iotViewModel.takeOffWarning
                // Pre-takeoff checks run in priority order: compass calibration first, then the
                // IoT take-off warning; takeoff is confirmed only when neither applies.
                if (compassCalibrationNeed) {
                    checkCompassCalibration(isTakingOff = true)
                } else if (takeOffWarning != null) {
                    showNotSafeToFly(takeOffWarning)
                } else {
                    confirmTakeoff()
                }
            }
        }
        rightPanelView?.binding?.hideShowButton?.setOnClickListener { baseUIViewModel.toggleFocusExposurePanelExpandState() }
    }

    private fun initDroneObservers() {
        baseDroneViewModel.startMediaSync.observe(viewLifecycleOwner) { startSyncMediaService(it) }
        baseDroneViewModel.setFullscreenUI.observe(viewLifecycleOwner) { activity?.hideSystemUI() }
        // Low-to-ground landing prompts are only mirrored under full remote control: true sends
        // the confirm message, false withdraws it with a cancel.
        baseDroneViewModel.landingConfirmationNeedFlow.asLiveData().observe(viewLifecycleOwner) { showConfirmation ->
            if (streamingViewModel.currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
                if (showConfirmation) {
                    iotViewModel.sendConfirmMessage(CONFIRM_LOW_TO_GROUND_LANDING)
                } else {
                    iotViewModel.sendCancelMessage(CONFIRM_LOW_TO_GROUND_LANDING)
                }
            }
        }
    }
}
