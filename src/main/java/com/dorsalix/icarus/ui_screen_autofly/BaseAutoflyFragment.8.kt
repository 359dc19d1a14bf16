package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_sdk_architecture.AutoflyTelemetryViewModel
import com.dorsalix.icarus.ui_common.TelemetryType
import kotlinx.coroutines.launch

abstract class BaseAutoflyFragment<out T : ViewBinding> : BaseBindingFragment<T>() {

    //region Streaming Stuff

    // Every flow is collected only while the view lifecycle is at least RESUMED.
    protected open fun initStreamingObservers() {
        // The flow reference is read once, before launching, and that same instance is
        // re-collected on every resume.
        val currentRemoteAccessFlow = streamingViewModel.currentRemoteAccessFlow
        // The view lifecycle owner is used, not the fragment's, so these coroutines end when the
        // view is destroyed and are not left running between view recreations.
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                // The collector is cancelled whenever the view drops below RESUMED and collect is
                // called again on the next resume, so anything emitted while paused never reaches
                // this handler.
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    currentRemoteAccessFlow.collect { handleRemoteAccessChanged(it) }
                }
            }
        }

        val currentStreamTypeFlow = streamingViewModel.currentStreamTypeFlow
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    currentStreamTypeFlow.collect { handleStreamTypeChanged(it) }
                }
            }
        }

        val localAudioStatusFlow = streamingViewModel.localAudioStatusFlow
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    localAudioStatusFlow.collect { handleLocalAudioStatusChanged(it) }
                }
            }
        }

        val remoteAudioStatus = streamingViewModel.remoteAudioStatus
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    remoteAudioStatus.collect { toggleRemoteAudio(it) }
                }
            }
        }

        val streamStats = streamingViewModel.streamStats
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // If telemetryView is null, the stats are dropped and are not kept for later.
                    streamStats.collect { telemetryView?.setStreamStats(it) }
                }
            }
        }
    }

    //endregion

    //region Customize Buttons Stuff
    private fun initCustomizeButtonsObservers() {
        // When baseCustomizeButtonsViewModel is null, no remote-controller button commands are
        // handled at all.
        baseCustomizeButtonsViewModel?.executeCommand?.observe(
            viewLifecycleOwner,
        ) { command ->
            when (command) {
                CustomRCButtonCommand.START_STOP_RECORDING -> streamingViewModel.startOrStopStream()
                CustomRCButtonCommand.PAUSE_RESUME_MISSION -> missionsViewModel.pauseOrResumeMission()
                CustomRCButtonCommand.PREVIEW_MISSION -> missionUIManager.handleShowMissionConfirmEvent()
                CustomRCButtonCommand.SYNC_MEDIA -> prepareMediaSync(SyncMode.ALL)
                CustomRCButtonCommand.PERFORM_ACTION_ON_HOLD -> onHoldButtonClicked()
                CustomRCButtonCommand.TOGGLE_CAMERA_LENS -> handleEvent(EventWithParam(Event.CHANGE_LENS))
                // The boolean parameter picks the direction: true zooms in, false zooms out.
                CustomRCButtonCommand.ZOOM_IN -> handleEvent(EventWithParam(Event.ZOOM_IN_OR_OUT, true))
                CustomRCButtonCommand.ZOOM_OUT -> handleEvent(EventWithParam(Event.ZOOM_IN_OR_OUT, false))
                CustomRCButtonCommand.REJECT_CONFIRM -> confirmViewModel.confirmAndDismiss()
                CustomRCButtonCommand.FULLSCREEN_MODE -> {
                    // In the missions state this button is ignored, so fullscreen cannot be
                    // toggled over the mission view.
                    if (!baseUIViewModel.isStateMissions()) {
                        baseUIViewModel.toggleFullscreenMode()
                    }
                }

                // This button works as a toggle: it closes the mission view when it is shown and
                // opens it otherwise.
                CustomRCButtonCommand.VIEW_MISSION -> {
                    when {
                        baseUIViewModel.isStateMissions() -> {
                            baseUIViewModel.onMissionClose()
                        }

                        else -> openMissionView()
                    }
                }

                CustomRCButtonCommand.TOGGLE_FPV_MINI_MAP -> {
                    when {
                        // In the missions state this button does nothing. In the normal state it
                        // switches to the map, and in any other state it switches back to FPV.
                        baseUIViewModel.isStateMissions() -> {}
                        baseUIViewModel.isStateNormal() -> {
                            baseUIViewModel.onMapClicked()
                        }

                        else -> {
                            baseUIViewModel.onFPVClicked()
                        }
                    }
                }

                CustomRCButtonCommand.HIT_GO_HOME_WITH_RC_ON_DESIGNATED_LOCATION -> {
                    baseDroneViewModel.setHomeLocationCurrentRCLocation()
                }

                else -> {
                    // do nothing
                }
            }
        }
    }
    //endregion

    //region Media and Sync Stuff

    private fun initMediaObservers() {
        // If baseMediaManager or this flow is null at this point, no collector is started for it.
        baseMediaManager?.stopSyncService?.let { stopSyncFlow ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        stopSyncFlow.collect { stopSyncService(it) }
                    }
                }
            }
        }

        // A LiveData observer is active from STARTED, so it can fire before the RESUMED-gated flow
        // collectors in this method are running.
        baseMediaManager?.modeResetEvent?.observe(viewLifecycleOwner) {
            baseDroneViewModel.onStart()
        }

        baseMediaManager?.folderNameChannelAccepted?.let { folderNameChannelAccepted ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        folderNameChannelAccepted.collect { onFolderNameReceived(it) }
                    }
                }
            }
        }

        syncReducer?.state?.let { syncState ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        syncState.collect { collectSyncReducerState(it) }
                    }
                }
            }
        }

        baseMediaManager?.syncResultFlow?.let { syncResultFlow ->
            viewLifecycleOwner.let { owner ->
                owner.lifecycleScope.launch {
                    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        syncResultFlow.collect { collectSyncResultFlow(it) }
                    }
                }
            }
        }
    }

    //endregion

    //region Confirmation Overlay Stuff
    private fun initConfirmationObservers() {
        val confirmEvent = confirmViewModel.confirmEvent
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    confirmEvent.collect { handleConfirmEvent(it) }
                }
            }
        }

        val simpleConfirmEvent = simpleConfirmViewModel.confirmEvent
        viewLifecycleOwner.let { owner ->
            owner.lifecycleScope.launch {
                owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    simpleConfirmEvent.collect { setSimpleConfirmationEvent(it) }
                }
            }
        }
    }

    //endregion

    //region Telemetry Stuff

    private fun initTelemetryObservers(
        telemetryViewModel: AutoflyTelemetryViewModel,
    ) {
        // A null value hides the wind readout. A non-null value shows it and then sets its value.
        telemetryViewModel.wind.observe(viewLifecycleOwner) { wind ->
            wind?.let {
                telemetryView?.setTelemetryVisibility(TelemetryType.WIND, true)
                telemetryView?.setTelemetryValue(
                    TelemetryType.WIND,
                    it,
                )
            } ?: telemetryView?.setTelemetryVisibility(TelemetryType.WIND, false)
        }

        telemetryViewModel.lrfDistance.observe(
            viewLifecycleOwner,
        ) { lrfDistance ->
            lrfDistance?.let {
                telemetryView?.setTelemetryVisibility(TelemetryType.LRF_DISTANCE, true)
                telemetryView?.setTelemetryValue(
                    TelemetryType.LRF_DISTANCE,
                    it,
                )
            } ?: telemetryView?.setTelemetryVisibility(TelemetryType.LRF_DISTANCE, false)
        }

        // Here the value is set before the readout is made visible, which is the reverse of the
        // order used for wind and LRF distance.
        telemetryViewModel.rcDroneDistance.observe(
            viewLifecycleOwner,
        ) { distance ->
            distance?.let {
                telemetryView?.setTelemetryValue(TelemetryType.RC_DRONE_DISTANCE, it)
                telemetryView?.setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, true)
            } ?: telemetryView?.setTelemetryVisibility(TelemetryType.RC_DRONE_DISTANCE, false)
        }
    }

    //endregion

    enum class Event {
        FPV_INTERACTIONS_ENABLE,
        FPV_SET_Z_ON_TOP_ORDER,
        CLICK_OPEN_DRAWER,
        CLICK_CHANGE_REMOTE_ACCESS,
        NAVIGATE_COMPASS_CALIBRATION,
        NAVIGATE_HOTPOINT_MISSION,
        CONFIRM_TAKE_OFF,
        CHANGE_LENS,
        ZOOM_IN_OR_OUT,
        RESTART_VIDEO_FEED,
    }
}
