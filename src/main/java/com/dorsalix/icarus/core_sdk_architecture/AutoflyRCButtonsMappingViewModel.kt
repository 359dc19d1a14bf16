/*
 * Turns remote-controller button presses into actions while the product reports connected. Presses
 * come from the mapping manager and from physical-button-released app events. Each press resolves
 * to the R3 distance measure, a POI lock during a running POI mission, or the user's configured
 * command. Commands go to the matching manager, and commands with no direct handler are posted to
 * executeCommand for the UI. A confirm action fires only on a quick second press of the same
 * button, tracked in rcButtonEventStatus. init must be called before any listening starts.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import androidx.lifecycle.viewModelScope

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_user_config.UserConfigManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

open class AutoflyRCButtonsMappingViewModel(
    private val djiManager: AutoflyDJIManager,
    private val rcButtonsManager: AutoflyRCButtonsMappingManager,
    private val shootPhotoVideoManager: AutoflyShootPhotoVideoManager,
    private val gimbalManager: AutoflyGimbalManager,
    private val focusManager: AutoflyFocusManager,
    private val eventsManager: AutoflyEventsManager,
    private val overlayManager: OverlayMenuManager,
    private val userConfigManager: UserConfigManager,
    private val executorContract: SdkExecutorContract,
    private val intelligentFlightManager: AutoflyIntelligentFlightManager,
    private val laserManager: LaserManager?,
    private val poiManager: AutoflyPOIManager,
    private val conductorAutopilot: ConductorAutopilotExecutor? = null,
) : BaseViewModel() {

    /**
     * Both jobs are set by startListening and cancelled and nulled by stopListening. They collect
     * on the default scope, not on viewModelScope.
     */
    private var listeningHardwareButtonsJob: Job? = null
    private var listeningJob: Job? = null

    /**
     * Receives every command that executeCommand has no direct handler for, including null, so the
     * UI layer can act on it.
     */
    val executeCommand by lazy { SingleLiveEvent<CustomRCButtonCommand>() }

    /**
     * Remembers the last button pressed and when, so a confirm action can tell a double press from
     * a single one. A null button means no press is waiting for confirmation.
     */
    private var rcButtonEventStatus = RCButtonEventStatus()

    /**
     * Each connected emission restarts listening and each disconnected one stops it. An error in
     * the connection flow ends collection silently through the empty catch.
     */
    fun init() {
        djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) {
                    startListening()
                } else {
                    stopListening()
                }
            }
            .catch {  }
            .launchIn(viewModelScope)
    }

    override fun onCleared() {
        // Listening stops before the scopes are cancelled, so the mapping manager is also told to
        // stop its hardware listener.
        stopListening()
        cancelScopes()
        super.onCleared()
    }

    open fun startListening() {
        // Stopping first means repeated connected emissions never leave two collectors on the same
        // sources, which would run each command twice.
        stopListening()
        rcButtonsManager.startListeningRCButtonsEvents()
        listeningJob = rcButtonsManager.rcButtonEvent
            .onEach {
                handleRCButtonEvent(it)
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
        // Physical buttons arrive through the app event flow rather than the mapping manager. Only
        // release events are handled, so one press yields one command.
        listeningHardwareButtonsJob = eventsManager.eventFlow
            .onEach { event ->
                if (event is AutoflyEvent.PhysicalButtonReleased) {
                    handleRCButtonEvent(event.button)
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    open fun stopListening() {
        rcButtonsManager.stopListeningRCButtonsEvents()
        listeningJob.cancelCoroutine()
        listeningJob = null
        listeningHardwareButtonsJob.cancelCoroutine()
        listeningHardwareButtonsJob = null
    }

    private suspend fun handleRCButtonEvent(event: AutoflyRCButtonEvent) {
        // R3 is taken for a conductor distance measure while the autopilot is armed, ready or
        // paused. In any other phase, or without an autopilot, R3 falls through to normal mapping.
        if (event == AutoflyRCButtonEvent.R3 && conductorAutopilot != null && conductorAutopilot.isMeasuringPossible()) {
            Timber.tag("MappingVM").i("R3: conductor distance measure")
            conductorAutopilot.measureFocusDistance()
            return
        }
        val command =
            if (poiManager.state.isExecuting && (event == poiManager.state.buttonForLockPitch || event == poiManager.state.buttonForLockSpeed)) {
                if (event == poiManager.state.buttonForLockSpeed) {
                    CustomRCButtonCommand.POI_LOCK_SPEED
                } else {
                    CustomRCButtonCommand.POI_LOCK_PITCH
                }
            } else {
                userConfigManager.getCustomButtonCommand(event)
            }
        if (command == CustomRCButtonCommand.CONFIRM_ACTION) {
            // Confirmation needs a second press of the same button within 400 ms
            if (rcButtonEventStatus.lastClickButton == event && System.currentTimeMillis() - rcButtonEventStatus.lastClickTime < 400) {
                executeCommand(command)
                // Clearing the stored button after executing means a third quick press starts a
                // new pair rather than confirming again.
                rcButtonEventStatus =
                    rcButtonEventStatus.copy(lastClickButton = null, lastClickTime = System.currentTimeMillis())
            } else {
                rcButtonEventStatus = rcButtonEventStatus.copy(
                    lastClickButton = event,
                    lastClickTime = System.currentTimeMillis(),
                )
            }
        } else {
            Timber.tag("MappingVM").i("execute command ${command.name}; event = ${event.name}")
            executeCommand(command)
            // Any other button press replaces the stored button, so a confirm sequence interrupted
            // by a different button must start over.
            rcButtonEventStatus = rcButtonEventStatus.copy(lastClickButton = event, lastClickTime = System.currentTimeMillis())
        }
    }

    /**
     * This is open so subclasses can add or replace handlers. Null and any unlisted command reach
     * the else branch and go to executeCommand observers.
     */
    protected open suspend fun executeCommand(command: CustomRCButtonCommand?) {
        when (command) {
            CustomRCButtonCommand.CHANGE_CAMERA_MODE -> shootPhotoVideoManager.changeCameraMode()
            CustomRCButtonCommand.TAKE_PICTURE_OR_START_STOP_RECORDING -> shootPhotoVideoManager.takePictureOrStartStopVideo()
            CustomRCButtonCommand.GIMBAL_RESET -> gimbalManager.resetGimbal()
            CustomRCButtonCommand.GIMBAL_UP -> gimbalManager.move(listOf(ParallelMovements.GIMBAL_MOVE_UP))
            CustomRCButtonCommand.GIMBAL_DOWN -> gimbalManager.move(listOf(ParallelMovements.GIMBAL_MOVE_DOWN))
            CustomRCButtonCommand.GIMBAL_ANGLE_0_MINUS_90 -> gimbalManager.movePitch0Or90()
            CustomRCButtonCommand.EV_UP -> focusManager.changeEV(true)
            CustomRCButtonCommand.EV_DOWN -> focusManager.changeEV(false)
            CustomRCButtonCommand.TOGGLE_AUX_BOTTOM_LIGHT -> executorContract.toggleAuxBottomLight()
            CustomRCButtonCommand.TOGGLE_AUX_TOP_LIGHT -> executorContract.toggleAuxTopLight()
            CustomRCButtonCommand.TOGGLE_FPV_OVERLAY -> overlayManager.toggleOverlayEnabled()
            CustomRCButtonCommand.PIN_SET_TO_CURRENT_LOCATION -> intelligentFlightManager.setPinToAircraftLocation()
            // Does nothing when there is no laser manager, no laser info, or no measured target
            // location.
            CustomRCButtonCommand.PIN_SET_TO_LRF -> laserManager?.laserInfo?.targetLocation?.let { targetLocation ->
                intelligentFlightManager.setPinToLocation(targetLocation)
            }
            // Starts or stops the POI mission around the first pin, or passes null when no pin is
            // set.
            CustomRCButtonCommand.POI_START_STOP -> poiManager.startOrStopPOIMission(intelligentFlightManager.state.pins.pins.firstOrNull(), false)
            CustomRCButtonCommand.POI_LOCK_PITCH -> poiManager.togglePitchLock(false)
            CustomRCButtonCommand.POI_LOCK_SPEED -> poiManager.toggleSpeedLockSuspend(false)
            else -> executeCommand.postValue(command)
        }
    }

    data class RCButtonEventStatus(
        val lastClickButton: AutoflyRCButtonEvent? = null,
        val lastClickTime: Long = System.currentTimeMillis(),
    )

}

/**
 * Measuring is allowed only in the ARMED, READY and PAUSED phases, read from the current state
 * value at call time.
 */
internal fun ConductorAutopilotExecutor.isMeasuringPossible(): Boolean =
    when (state.value.phase) {
        ConductorAutopilotPhase.ARMED,
        ConductorAutopilotPhase.READY,
        ConductorAutopilotPhase.PAUSED -> true

        else -> false
    }
