package com.dorsalix.icarus.ui_screen_autofly

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.extensions.notActiveOrNotPresent
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.core_sdk_architecture.media.models.StartSyncError
import com.dorsalix.icarus.core_sdk_architecture.media.models.message
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_dialogs.ConfirmDialogViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    private fun prepareMediaSync(selectedSyncMode: SyncMode, sendErrorViaIoT: Boolean) {
        val manager = getBaseMediaManager()
        if (manager == null) {
            Timber.w("prepareMediaSync: no media manager in this app, sync skipped")
            return
        }
        manager.let {
            it.selectedSyncMode = selectedSyncMode
            // A null error means sync may start and the folder-name dialog is opened.
            val error = it.canStartSync(isMediaSyncServiceRunning())
            if (error == null) {
                (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.MediaFolderNameDialog)
                return
            }

            // Without an attached context, neither the message nor the IoT error is sent.
            context?.let {
                // The mapping popup needs the drawer slider as its anchor; without it the error
                // falls back to a toast.
                if (error is StartSyncError.MetadataNotMapped && getDrawerSlider() != null) {
                    CommonPopups.showInfoWithActionsPopup(
                        anchor = getDrawerSlider()!!,
                        title = it.getString(R.string.menu_media_metadata_mapping_needed),
                        description = error.message(it),
                        xOffset = 15 + getDrawerSlider()!!.width,
                        yOffset = -150,
                        positiveActionText = R.string.open,
                        negativeActionText = R.string.dismiss,
                        onPositiveClickListener = {
                            (activity as? ToFlowNavigatable)
                                ?.navigateToFlow(NavigationFlow.MediaSessionsFlow, bundleOf("type" to getMediaType().ordinal))
                        }
                    )
                } else {
                    showToast(error.message(it))
                }

                // The IoT error is sent in addition to the local popup or toast.
                if (sendErrorViaIoT) {
                    getIotViewModel().sendSyncAllMediaServiceError(error.message(it))
                }
            }
        }
    }

    fun startSyncMediaService(mode: SyncMode = SyncMode.ALL, shouldSendIotError: Boolean = false) {
        val manager = getBaseMediaManager()
        // Checked here so no coroutine is launched without a manager; prepareMediaSync fetches and
        // checks it again.
        if (manager == null) {
            Timber.w("startSyncMediaService: no media manager in this app, sync skipped")
            return
        }
        lifecycleScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }) {
            prepareMediaSync(mode, shouldSendIotError)
        }
    }

    private fun handleMissionClick(missionId: String) {
        getFlightPathManager().handleOnMissionSelectedEvent()
        if (getFlightTasksManager().selectedTask != null && !getFlightPathManager().state.inProgress) {
            getGeofenceManager()?.let { manager ->
                manager.status?.apply {
                    // Both the geofence manager and its status must be present; otherwise the old
                    // task stays selected.
                    if (notActiveOrNotPresent(this)) {
                        getFlightTasksManager().onTaskSelected(null) // unselect old task
                    }
                }
            }
        }
        // The mission is selected in every case, after any task cleanup.
        getMissionsViewModel().onMissionSelected(missionId)
    }

    protected fun changeRemoteAccess(remoteAccess: RemoteAccess?) {
        when (remoteAccess) {
            RemoteAccess.NO_BROADCAST,
            RemoteAccess.BROADCAST_ONLY,
            RemoteAccess.CAMERA_CONTROL
            -> getStreamingViewModel().onChangeRemoteAccessClick(remoteAccess)

            RemoteAccess.FULL_CONTROL -> {
                // Full control needs a trial or paid plan; other users are sent to the upgrade
                // flow.
                if (getFreemiumViewModel().userHasTrialOrPaidPlan) {
                    showConfirmationDialog(ConfirmMessage.CONFIRM_REMOTE_FULL_CONTROL)
                } else {
                    (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.UpgradeSubscriptionFlow)
                }
            }

            // A null selection changes nothing.
            null -> {}
        }
    }

    private fun openMissionView() {
        if (!getBaseUIViewModel().isStateMissions) {
            getBaseUIViewModel().onMissionsClick()
        }
    }

    private fun onHoldButtonClicked() {
        if (getIotViewModel().isHoldOn) {
            onHoldOff()
        } else {
            onHoldOn()
        }

        // isHoldOn is read after the pause/resume call, so the button takes the opposite of
        // whatever it reports at that moment.
        getIotViewModel().holdButtonState = !getIotViewModel().isHoldOn
    }

    private fun onHoldOn() {
        if (getMissionsViewModel().missionStatus.isInProgress) {
            getMissionsViewModel().pauseMission()
        }
    }

    private fun onHoldOff() {
        if (getMissionsViewModel().missionStatus.isPaused) {
            getMissionsViewModel().resumeMission()
        }
    }

    fun updateMissionCards(
        uiState: MissionUIState = getMissionUIManager().uiState
    ) {
        // With the missions view open, both cards are removed whatever uiState says.
        if (getBaseUIViewModel().isStateMissions) {
            removeConfirmMissionStartCard()
            removeExecutingMissionCard()
            return
        }

        // `&&` binds tighter than `||`: the confirm card shows while confirmation is visible, or
        // while starting before the status reports started.
        if (uiState.isStartConfirmationVisible || uiState.isMissionStarting && !getMissionStatusManager().missionStatus.isStarted) {
            removeExecutingMissionCard()
            addConfirmMissionStartCard()
            // With no geofence manager or status the condition defaults to ALLOWED, so the start
            // button then depends only on isMissionStarting.
            val startCondition = getGeofenceManager()?.status?.toStartTaskCondition() ?: GeofenceStartCondition.ALLOWED
            getMissionConfirmStartCard()?.apply {
                setStartingProgressVisibility(uiState.isMissionStarting)
                // While starting, the button is hidden and the progress indicator is shown in its
                // place.
                setStartButtonVisibility(startCondition == GeofenceStartCondition.ALLOWED && !uiState.isMissionStarting)
                setGeofenceStartWarning(startCondition)
                setTurbineConfigVisibility(uiState.isTurbineInspectionConfigAllowedForSI)
                setIsMetric(getTelemetryViewModel().isMetricSystem())

                setMission(
                    getMissionStatusManager().missionStatus.selectedMission,
                    getMissionStatusManager().selectedTemplate?.thumbnailUrl
                )
            }
        } else {
            if (uiState.isExecutingViewVisible) {
                removeConfirmMissionStartCard()
                addExecutingMissionCard()
                getMissionExecutingCard()?.updateState(
                    getMissionStatusManager().missionStatus,
                    uiState)
            } else {
                // Reads the manager's current uiState, not the `uiState` argument, so a
                // caller-supplied state does not decide these removals.
                if (!getMissionUIManager().uiState.isStartConfirmationVisible) {
                    removeConfirmMissionStartCard()
                }

                // The executing card stays only while the manager's state shows it and the mission
                // has started.
                if (!getMissionUIManager().uiState.isExecutingViewVisible || !getMissionStatusManager().missionStatus.isStarted) {
                    removeExecutingMissionCard()
                }
            }
        }
    }

    /**
     * The fields are filled before navigating so the dialog reads this content.
     */
    private fun showSimpleConfirmDialog(type: ConfirmDialogViewModel.ConfirmDialogType, title: String, description: String) =
        getSimpleConfirmViewModel().let {
            it.type = type
            it.title = title
            it.description = description
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.ConfirmDialog)
        }

    /**
     * forceOpen shows the dialog even when no calibration is needed,
     * blockedTakeoff also reports a blocked takeoff event.
     */
    protected fun checkCompassCalibration(forceOpen: Boolean = false, blockedTakeoff: Boolean = false) {
        if (getCompassCalibrationNeed() || forceOpen) {
            // The blocked-takeoff event is reported only when the dialog is actually shown.
            if (blockedTakeoff) {
                getEventsManager().provideEvent(AutoflyEvent.FlightTakeoffBlocked("compass_calibration"))
            }
            showSimpleConfirmDialog(
                type = ConfirmDialogViewModel.ConfirmDialogType.CALIBRATION,
                title = getString(R.string.compass_need_calibration),
                description = getString(R.string.start_calibration_question)
            )
        }
    }

    protected fun showNotSafeToFly(takeOffWarning: String) {
        getEventsManager().provideEvent(AutoflyEvent.FlightTakeoffBlocked("takeoff_warning"))
        showSimpleConfirmDialog(
            type = ConfirmDialogViewModel.ConfirmDialogType.NOT_SAFE_TO_FLY,
            title = takeOffWarning,
            description = getString(R.string.confirm_not_safe_to_fly)
        )
    }

    override fun showConfirmationDialog(confirmMessage: ConfirmMessage) {
        // Set before navigating so the slider dialog finds the message when it opens.
        getConfirmViewModel().confirmMessage = confirmMessage
        // Uses the view's lifecycle, so if the view is destroyed within the 300 ms delay the
        // dialog is never opened; failures are only logged.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }) {
            delay(300)
            (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.ConfirmSliderDialog)
        }
    }

    protected fun confirmTakeoff() {
        showConfirmationDialog(ConfirmMessage.CONFIRM_TAKE_OFF)

        // The dialog opens after its delay, so under full control the IoT message goes out before
        // the local dialog appears.
        if (getStreamingViewModel().currentRemoteAccess == RemoteAccess.FULL_CONTROL) {
            getIotViewModel().sendConfirmMessage(ConfirmMessage.CONFIRM_TAKE_OFF)
        }
    }

    fun updateMissionViews() {
        // Refreshed first; updateMissionCards may still remove this card.
        getMissionExecutingCard()?.updateState(
            getMissionStatusManager().missionStatus,
            getMissionUIManager().uiState)
        updateMissionCards()
    }
}
