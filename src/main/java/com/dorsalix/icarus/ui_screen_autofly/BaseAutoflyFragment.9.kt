package com.dorsalix.icarus.ui_screen_autofly

import androidx.core.os.bundleOf
import androidx.lifecycle.asLiveData
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.ui_drawer.SliderAction

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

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
        RESTART_VIDEO_FEED
    }

    /**
     * Observers
     */
    private fun initDrawerMenuObservers() {
        // If actionsExecutor or executeAction is null, no observer is registered. Tying it to
        // viewLifecycleOwner stops delivery when the view is destroyed.
        drawerViewModel.actionsExecutor?.executeAction?.asLiveData()?.observe(
            viewLifecycleOwner,
        ) { actionWithParam ->
            when (actionWithParam.action) {
                SliderAction.OPEN_HOTPOINT_MISSION_DIALOG -> handleEvent(EventWithParam(event = Event.NAVIGATE_HOTPOINT_MISSION))
                SliderAction.OPEN_BLADE_INSPECT_DIALOG -> openMissionView()

                SliderAction.START_MISSION -> {
                    // The mission name is stored before the dialog is shown.
                    confirmViewModel.setCurrentMissionName(missionsViewModel.missionStatus.missionName)
                    showConfirmationDialog(ConfirmMessage.CONFIRM_START_MISSION)
                }

                SliderAction.STOP_MISSION -> showConfirmationDialog(ConfirmMessage.CONFIRM_END_MISSION)
                SliderAction.LOAD_MISSION -> openMissionView()
                SliderAction.PAUSE_MISSION -> missionsViewModel.pauseMission()
                SliderAction.RESUME_MISSION -> missionsViewModel.resumeMission()
                // A param that is not a RemoteAccess reaches changeRemoteAccess as null.
                SliderAction.CHANGE_REMOTE_ACCESS -> changeRemoteAccess(actionWithParam.param as? RemoteAccess)
                SliderAction.CHANGE_LOCAL_AUDIO_STATE -> streamingViewModel.switchLocalAudioEnable()
                SliderAction.CHANGE_REMOTE_AUDIO_STATE -> streamingViewModel.switchRemoteAudioEnable()
                SliderAction.CHANGE_STREAM_TYPE -> {
                    // A missing or wrongly typed param leaves the stream type unchanged.
                    val streamType = actionWithParam.param as? StreamType
                    streamType?.let {
                        streamingViewModel.changeStreamType(it)
                    }
                }

                SliderAction.SYNC_START_DOWNLOAD -> {
                    canStartSyncErrorMsg()?.let {
                        showToast(it)
                        // Leaves only this emission's lambda, so the sync never starts, but the
                        // observer stays registered for later actions.
                        return@observe
                    }
                    startSyncMediaService(SyncMode.DOWNLOAD)
                }

                // Upload goes straight to prepareMediaSync without the canStartSyncErrorMsg check
                // that download and sync-all run.
                SliderAction.SYNC_START_UPLOAD -> prepareMediaSync(SyncMode.UPLOAD)
                SliderAction.SYNC_ALL -> {
                    canStartSyncErrorMsg()?.let {
                        showToast(it)
                        return@observe
                    }

                    prepareMediaSync(SyncMode.ALL)
                }
                // The media type is sent as its enum ordinal, so reordering that enum changes the
                // value the flow receives. Nothing happens if the activity is not
                // ToFlowNavigatable.
                SliderAction.OPEN_SESSIONS_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(
                    NavigationFlow.MediaSessionsFlow,
                    bundleOf("type" to mediaType.ordinal)
                )
                SliderAction.CHANGE_USING_SCREEN_SHARE_STATE -> {
                    // Fullscreen is turned off only while the stream is on, and before screen
                    // share is toggled.
                    if (streamingViewModel.isStreamOn()) {
                        baseUIViewModel.disableFullscreenMode()
                    }
                    streamingViewModel.onChangeScreenShareClick()
                }

                SliderAction.OPEN_RTK -> {
                    (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.RTKDialog)
                }

                SliderAction.COMPASS_CALIBRATION -> checkCompassCalibration(true)
                SliderAction.OPEN_REMOTE_ID_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.RemoteIdFlow)
                SliderAction.OPEN_FLIGHT_LOGS_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.FlightLogsFlow)
                SliderAction.DOWNLOAD_UPDATE -> {
                    // Ignored unless an update exists and none is already downloading, so repeated
                    // taps start no second download.
                    if (updater.uiState.updateAvailable && !updater.uiState.isDownloadingUpdate) {
                        updater.onDownloadUpdateAcceptedByUser()
                    }
                }

                SliderAction.INSTALL_UPDATE -> {
                    if (updater.uiState.isReadyToInstall) {
                        updater.onInstallAcceptedByUser()
                    }
                }

                SliderAction.SET_HOME_POINT_RC_LOCATION -> baseDroneViewModel.setHomeLocationCurrentRCLocation()
                SliderAction.RESTART_VIDEO_FEED -> handleEvent(EventWithParam(event = Event.RESTART_VIDEO_FEED))
                SliderAction.OPEN_INTERNAL_FILES_SCREEN -> (activity as? ToFlowNavigatable)?.navigateToFlow(NavigationFlow.InternalFilesFlow)
                else -> Unit
            }
        }
    }
}
