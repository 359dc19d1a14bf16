package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.viewModelScope
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_models.local.screen.LeftPanelButtonId
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.reducer.LeftPanelReducer
import com.dorsalix.icarus.core_sdk_architecture.reducer.RightPanelReducer
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

open class AutoflyDroneViewModel : BaseViewModel(), KoinComponent {

    private val eventsManager: AutoflyEventsManager
    private val dataStoreRepository: DataStoreRepository
    private val userConfigManager: UserConfigManager
    private val laserManager: LaserManager?

    private val uiManager: AutoflyUIManager
    private val rightPanelReducer: RightPanelReducer
    private val spotlightManager: AutoflySpotlightManager
    private val intelligentFlightManager: AutoflyIntelligentFlightManager?

    private val leftPanelReducer: LeftPanelReducer
    private val conductorTrackerManager: ConductorTrackerManager
    private var poiStopRequestedAt: Long? = null
    private var spotlightStopRequestedAt: Long? = null
    private val conductorAutopilotExecutor: ConductorAutopilotExecutor
    val state: StateFlow<AutoflyScreenState>
    private val intelligentFlightStateFlow: StateFlow<AutoflyIntelligentFlightState>

    private fun handleLeftPanel(action: AutoflyScreenAction.LeftPanel) {
        when (action) {
            is AutoflyScreenAction.LeftPanel.SetHidden -> {
                // The reducer changes at once and the save runs in the background. A failed save
                // is only logged, so after a restore the panel may come back in its old state.
                leftPanelReducer.setHidden(action.hidden)
                viewModelScope
                    .launch(CoroutineExceptionHandler { _, throwable ->
                        Timber.tag(TAG).e(throwable)
                    }) {
                        dataStoreRepository.setBoolean("left_panel_hidden", action.hidden)
                    }
            }

            is AutoflyScreenAction.LeftPanel.ButtonClick -> {
                // Every tap is recorded before it is handled, including FLY_TO, which does nothing
                // else.
                trackLeftPanelButton(action.button)
                when (action.button) {
                    LeftPanelButtonId.AI -> {
                        // The new value is the opposite of the current flow value, so each tap
                        // flips auto-sensing.
                        val enable = !intelligentFlightStateFlow.value.isAutoSensingActive
                        intelligentFlightManager?.toggleAutoSensing(enable)
                    }
                    LeftPanelButtonId.STREET_VIEW -> toggleStreetView(source = "left_panel")
                    LeftPanelButtonId.CONDUCTOR_TRACKER -> toggleConductorTracker()
                    LeftPanelButtonId.FULLSCREEN -> uiManager.toggleFullscreenMode()
                    LeftPanelButtonId.MEGAPHONE -> emitEvent(AutoflyScreenEvent.LeftPanel.ToggleMegaphone)
                    LeftPanelButtonId.CUSTOM_COMMENT -> emitEvent(AutoflyScreenEvent.LeftPanel.ShowCustomCommentInput)
                    LeftPanelButtonId.FLY_TO -> Unit
                    LeftPanelButtonId.RESUME_TASK -> emitEvent(AutoflyScreenEvent.LeftPanel.ShowContinueTask)
                    LeftPanelButtonId.PIN_AIRCRAFT -> {
                        eventsManager.provideEvent(AutoflyEvent.PoiPinSet(source = "aircraft"))
                        intelligentFlightManager?.setPinToAircraftLocation()
                    }
                    LeftPanelButtonId.PIN_LRF -> {
                        // With no laser target location this returns from the whole handler, so
                        // only the tap event is recorded and no pin events are sent.
                        val targetLocation = laserManager?.laserInfo?.targetLocation ?: return
                        eventsManager.provideEvent(AutoflyEvent.PoiPinSet(source = "lrf"))
                        // The distance may be null. The event is still sent, with a null distance.
                        val targetDistanceMeters = laserManager?.laserInfo?.targetDistance?.toDouble()
                        eventsManager.provideEvent(
                            AutoflyEvent.LrfTargetPinned(
                                targetDistanceMeters = targetDistanceMeters,
                                writeQuota = true,
                            )
                        )
                        intelligentFlightManager?.setPinToLocation(targetLocation)
                    }
                    LeftPanelButtonId.POI -> {
                        intelligentFlightManager?.let { intelligentManager ->
                            if (intelligentManager.poiManager.state.isExecuting) {
                                // Read before startOrStopPOIMission, because that call may change
                                // isExecuting. The timestamp is set only when this tap stops a
                                // running mission.
                                poiStopRequestedAt = System.currentTimeMillis()
                            }

                            // Only the first pin is used. With no pins the target is null.
                            val target = intelligentManager.state.pins.pins.firstOrNull()
                            intelligentManager.poiManager.startOrStopPOIMission(target)
                        }
                    }
                    LeftPanelButtonId.SPOTLIGHT -> {
                        intelligentFlightManager?.spotlightManager?.let { manager ->
                            if (manager.state.isExecuting) {
                                // Same rule as POI: the time is set only when the tap stops a
                                // running spotlight, and the check must come before startOrStop().
                                spotlightStopRequestedAt = System.currentTimeMillis()
                            }
                            manager.startOrStop()
                        }
                    }
                    LeftPanelButtonId.DRAW_RECT -> {
                        leftPanelReducer.toggleSpotlightDrawArmed()
                        // Read after the toggle, so the event fires only when arming, never when
                        // disarming. A null value counts as not armed.
                        if (leftPanelReducer.spotlightDrawArmedFlow.value == true) {
                            eventsManager.provideEvent(AutoflyEvent.SpotlightDrawArmed(source = "left_panel"))
                        }
                    }
                }
            }
        }
    }

    private fun restoreLeftPanelHidden() {
        viewModelScope
            .launch(CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable)
            }) {
                val reducer = leftPanelReducer
                // When nothing has been stored yet, the panel starts visible.
                val hidden = dataStoreRepository.getBoolean("left_panel_hidden") ?: false
                reducer.setHidden(hidden)
            }
    }

    private fun trackLeftPanelButton(button: LeftPanelButtonId) {
        val allButtons = state.value.leftPanel.groups.flatMap { it.buttons }
        // A button not in the current panel state gives null info, so enabled and active are sent
        // as null.
        val info = allButtons.firstOrNull { it.id == button }
        eventsManager.provideEvent(
            AutoflyEvent.LeftPanelButtonTapped(
                buttonId = button.name,
                enabled = info?.enabled,
                active = info?.active,
            )
        )
    }

    private fun toggleStreetView(source: String) {
        val currentUIState = uiManager.uiState.screenUIState
        val newUIState =
            currentUIState.copy(
                streetViewState = currentUIState.streetViewState.copy(
                    isStreetViewOn = currentUIState.streetViewState.isStreetViewOn != true
                )
            )
        val isStreetViewOn = newUIState.streetViewState.isStreetViewOn == true
        // The event reports the new state and is sent before it is saved. A failed save is only
        // logged, so the event can describe a state that was never stored.
        eventsManager.provideEvent(
            AutoflyEvent.StreetViewToggled(
                isOn = isStreetViewOn,
                flightState = state.value.topPanel.isFlying,
                source = source,
            )
        )
        getDefaultCoroutineScope().launch {
            runCatching {
                userConfigManager.updateUiSettings(viewState = newUIState)
            }.onFailure { e ->
                Timber.tag(TAG).e(e, "Failed to toggle street view")
            }
        }
    }

    private fun toggleConductorTracker() {
        // Stopping shuts the autopilot before the tracker. Starting runs the tracker before arming
        // the autopilot, so the autopilot is never armed ahead of the tracker.
        if (conductorTrackerManager.isTracking().value == true) {
            conductorAutopilotExecutor.stop(ConductorAutopilotStopReason.USER)
            conductorTrackerManager.stop()
        } else {
            conductorTrackerManager.start()
            conductorAutopilotExecutor.arm()
        }
    }

    private fun handleMission(action: AutoflyScreenAction.Mission) {
        Timber.tag(TAG).d("TODO mission action: %s", action)
    }

    private fun handleFlight(action: AutoflyScreenAction.Flight) {
        when (action) {
            AutoflyScreenAction.Flight.ConfirmLanding -> rightPanelReducer.onLandingConfirmClick()
            AutoflyScreenAction.Flight.CancelLand -> rightPanelReducer.onLandingCancelClick()
            else -> Timber.tag(TAG).d("TODO flight action: %s", action)
        }
    }

    private fun handleRemote(action: AutoflyScreenAction.Remote) {
        Timber.tag(TAG).d("TODO remote action: %s", action)
    }

    private fun handleMedia(action: AutoflyScreenAction.Media) {
        Timber.tag(TAG).d("TODO media action: %s", action)
    }

    private fun handleConfirm(action: AutoflyScreenAction.Confirm) {
        Timber.tag(TAG).d("TODO confirm action: %s", action)
    }

    companion object {
        val TAG = AutoflyDroneViewModel::class.java.simpleName
    }
}
