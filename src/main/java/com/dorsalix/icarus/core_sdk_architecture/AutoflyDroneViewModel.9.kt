package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.CaptureState
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.TopPanelReducer
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * Screen view model that handles layout actions by delegating state changes to the panel reducers
 * and publishing analytics through eventsManager. Every lateinit field must be assigned before the
 * first action, or access throws UninitializedPropertyAccessException.
 */
open class AutoflyDroneViewModel :
    BaseViewModel(),
    KoinComponent {

    companion object {
        val TAG: String = AutoflyDroneViewModel::class.java.simpleName
    }

    private lateinit var dataStoreRepository: DataStoreRepository
    private lateinit var eventsManager: AutoflyEventsManager

    // Sub-reducers - each owns domain-specific actions
    private lateinit var leftPanelReducer: LeftPanelReducer
    private lateinit var topPanelReducer: TopPanelReducer
    private lateinit var rightPanelReducer: RightPanelReducer

    /**
     * Handlers read state.value at the moment an action arrives. They never hold on to an older
     * snapshot.
     */
    private lateinit var state: StateFlow<AutoflyScreenState>

    private lateinit var uiManager: AutoflyUIManager
    /**
     * Nullable, so auto-sensing calls are skipped when no manager is set.
     */
    private var intelligentFlightManager: AutoflyIntelligentFlightManager? = null

    private var airSendCheckJob: Job? = null

    // ==================== Private handlers ====================

    private fun handleLayout(action: AutoflyScreenAction.Layout) {
        when (action) {
            AutoflyScreenAction.Layout.CloseMissions -> {
                // no state change
            }

            AutoflyScreenAction.Layout.OpenMissions -> {
                // Mission panel open: disarm spotlight drawing and turn off auto-sensing
                leftPanelReducer.setSpotlightDrawArmed(false)
                intelligentFlightManager?.toggleAutoSensing(false)
            }

            AutoflyScreenAction.Layout.CaptureClick -> {
                rightPanelReducer.onCaptureClick()
            }

            AutoflyScreenAction.Layout.PhotoVideoSwitchClick -> {
                rightPanelReducer.onPhotoVideoSwitchClick()
            }

            AutoflyScreenAction.Layout.CaptureWarningClick -> {
                // no state change
            }

            AutoflyScreenAction.Layout.ToggleFullscreen -> {
                this@AutoflyDroneViewModel.uiManager.toggleFullscreenMode()
            }

            AutoflyScreenAction.Layout.DisableFullscreen -> { /* no state change */ }

            AutoflyScreenAction.Layout.AirSenseClick -> {
                // Opening AirSense info by hand cancels the pending check job. A null job is
                // passed through the same extension call.
                airSendCheckJob.cancelCoroutine()
                emitEvent(AutoflyScreenEvent.Layout.ShowAirSenseInfo(state.value.topPanel.airSense))
            }

            AutoflyScreenAction.Layout.AirSenseNeverShowAutoPopup -> {
                // Fire-and-forget write. A failure is only logged, and the popup flag stays as it
                // was.
                getDefaultCoroutineScope().launch {
                    try {
                        dataStoreRepository.setBoolean(
                            "air_sense_show_auto_popup",
                            false,
                        )
                    } catch (e: Throwable) {
                        Timber.tag(TAG).e(e, "Failed to update AirSense auto-popup preference")
                    }
                }
            }

            AutoflyScreenAction.Layout.GpsSignalClick -> {
                emitEvent(AutoflyScreenEvent.Layout.ShowGpsSignalInfo(state.value.topPanel.gps))
            }

            is AutoflyScreenAction.Layout.SetRtkEnabled -> {
                // The RTK change is announced to eventsManager before the top panel reflects it.
                eventsManager.provideEvent(AutoflyEvent.RtkSettingsChanged(action.enabled))
                topPanelReducer.setRtkEnabled(action.enabled)
            }

            AutoflyScreenAction.Layout.BatteryClick -> {
                emitEvent(
                    AutoflyScreenEvent.Layout.ShowBatteryInfo(
                        battery = state.value.topPanel.battery,
                        remainingTimeMin = state.value.topPanel.remainingFlightTime,
                    ),
                )
            }

            AutoflyScreenAction.Layout.IotClick -> {
                emitEvent(
                    AutoflyScreenEvent.Layout.ShowIotInfo(state.value.topPanel.iotState),
                )
            }

            is AutoflyScreenAction.Layout.SnoozeHealthMessage -> {
                // Only the persisted string changes here; this handler never touches the screen
                // state. Codes are stored comma-joined, for example codes A and B are saved as
                // "A,B".
                val newSnoozed = state.value.topPanel.deviceHealthState.snoozedCodes + action.key
                // The new set is computed before launching, from the state at click time.
                getDefaultCoroutineScope().launch {
                    try {
                        dataStoreRepository.setString(
                            "snoozed_health_message_codes",
                            newSnoozed.joinToString(","),
                        )
                    } catch (e: Throwable) {
                        Timber.tag(TAG).e(e, "Failed to save snoozed health codes")
                    }
                }
            }

            is AutoflyScreenAction.Layout.UnsnoozeHealthMessage -> {
                // Removal mirrors snoozing. The key is subtracted and the remaining codes are
                // rewritten in the same comma-joined form.
                val newSnoozed = state.value.topPanel.deviceHealthState.snoozedCodes - action.key
                getDefaultCoroutineScope().launch {
                    try {
                        dataStoreRepository.setString(
                            "snoozed_health_message_codes",
                            newSnoozed.joinToString(","),
                        )
                    } catch (e: Throwable) {
                        Timber.tag(TAG).e(e, "Failed to save snoozed health codes")
                    }
                }
            }

            AutoflyScreenAction.Layout.DeviceHealthClick -> {
                emitEvent(AutoflyScreenEvent.Layout.ShowDeviceHealthMessages)
            }

            AutoflyScreenAction.Layout.ToggleStreetView -> toggleStreetView("layout")

            AutoflyScreenAction.Layout.CameraSettingsClick -> {
                // UI shows the popup; nothing to do in reducer.
                emitEvent(AutoflyScreenEvent.Layout.ShowCameraSettingsPopup)
            }

            AutoflyScreenAction.Layout.ClickMap -> {
                // Same effect as opening missions: the map click disarms spotlight drawing and
                // switches auto-sensing off.
                leftPanelReducer.setSpotlightDrawArmed(false)
                intelligentFlightManager?.toggleAutoSensing(false)
            }

            AutoflyScreenAction.Layout.BackPressed -> { // no state change
            }
        }
        // Tracking runs after the handler, so it sees any state change the reducers have already
        // applied synchronously.
        trackLayoutAction(action)
    }

    /**
     * Only capture, photo/video switch and camera settings clicks emit analytics. All other
     * actions are ignored.
     */
    private fun trackLayoutAction(action: AutoflyScreenAction.Layout) {
        when (action) {
            AutoflyScreenAction.Layout.CaptureClick -> {
                val controls = state.value.rightPanelState.cameraControls
                val cameraModel = state.value.topRight.storageLens.currentLens?.name
                val mode = controls.cameraMode
                val captureState = controls.captureState

                // Branch order matters. In photo mode, a capture while a photo is still busy logs
                // nothing and falls through to the later checks.
                if (mode == AutoflyCameraMode.SHOOT_PHOTO &&
                    captureState !is CaptureState.PhotoBusy
                ) {
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraPhotoCaptured(
                            type = mode.name,
                            cameraModel = cameraModel,
                        ),
                    )
                } else if (captureState is CaptureState.VideoRecording) {
                    // A click during recording is logged as a stop, whatever the current mode.
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraVideoRecordingStopped(cameraModel = cameraModel),
                    )
                } else if (mode == AutoflyCameraMode.RECORD_VIDEO &&
                    captureState is CaptureState.VideoIdle
                ) {
                    // A start is logged only from an idle video state in video mode.
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraVideoRecordingStarted(cameraModel = cameraModel),
                    )
                } else if (isContinuousPhotoMode(mode) && !controls.isContinuousShooting) {
                    // In continuous photo modes, only the click that starts shooting is logged,
                    // not the one that stops it.
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraPhotoCaptured(
                            type = mode.name,
                            cameraModel = cameraModel,
                        ),
                    )
                }
            }
            AutoflyScreenAction.Layout.PhotoVideoSwitchClick -> {
                val controls = state.value.rightPanelState.cameraControls
                val captureState = controls.captureState

                // A switch is not logged while recording or while a photo is busy.
                if (captureState !is CaptureState.VideoRecording &&
                    captureState !is CaptureState.PhotoBusy
                ) {
                    // The logged mode is the target of the switch, the opposite of the current
                    // one: video becomes "photo", anything else becomes "video".
                    val newMode = if (controls.cameraMode == AutoflyCameraMode.RECORD_VIDEO) {
                        "photo"
                    } else {
                        "video"
                    }
                    eventsManager.provideEvent(AutoflyEvent.CameraModeSwitched(newMode))
                }
            }
            AutoflyScreenAction.Layout.CameraSettingsClick -> {
                eventsManager.provideEvent(AutoflyEvent.CameraSettingsPanelOpened)
            }
            else -> { // do nothing
            }
        }
    }
}
