/*
 * Keeps one CameraPanelState for the right-hand panel, built from the connection, camera and
 * telemetry flows and exposed read-only as cameraPanelState. wire starts one collector per source
 * in the caller's scope and records each Job; unwire cancels them and forgets the scope, so wire
 * must run before any click handler has an effect. Each collector folds its value into the shared
 * state with update. The click handlers and the hardware shutter and record buttons read the
 * current state synchronously, then launch the device call in the stored scope.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.CameraAlert
import com.dorsalix.icarus.core_models.local.CaptureState
import com.dorsalix.icarus.core_models.local.FlightPanelState
import com.dorsalix.icarus.core_models.local.LandingPrompt
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds no state but the panel flow, the scope and its jobs, so the same instance can be wired
 * again after unwire.
 */
class RightPanelReducer(
    private val connectionContract: SdkDeviceConnectionContract,
    private val telemetryContract: SdkDeviceTelemetryContract,
    private val cameraContract: SdkDeviceCameraContract,
    internal val executorContract: SdkExecutorContract,
    private val audioUtil: AudioUtil,
) {

    /**
     * Null until wire and again after unwire; every click handler launches through scope?.launch,
     * so clicks while unwired are silently dropped.
     */
    private var scope: CoroutineScope? = null

    private val _cameraPanelState = MutableStateFlow(CameraPanelState())
    val cameraPanelState: StateFlow<CameraPanelState> = _cameraPanelState.asStateFlow()

    /**
     * One entry per collector started in wire; unwire empties it, so a later wire starts from an
     * empty list.
     */
    private val jobs = mutableListOf<Job>()

    fun wire(scope: CoroutineScope) {
        // Cancels any earlier collectors first, so calling wire twice does not leave two
        // collectors writing the same state.
        this.unwire()
        this.scope = scope

        this.jobs += this.connectionContract.isConnectedFlow
            .onEach { isConnected ->
                if (!isConnected) {
                    // Losing the link discards everything known about the camera and flight,
                    // including mode, capture state and alerts, and returns the panel to its
                    // defaults.
                    this._cameraPanelState.update { CameraPanelState() }
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing connection state") }
            .launchIn(scope)

        // Each collector has its own catch, so an exception in one only ends that collector, after
        // a log line; the others keep running, and nothing restarts the failed one.
        this.jobs += this.cameraContract.cameraModeFlow
            .onEach { cameraMode ->
                val captureState: CaptureState = when (cameraMode) {
                    // A mode outside the listed ones returns from onEach without touching state,
                    // so the panel keeps the last video or photo mode it knew.
                    AutoflyCameraMode.RECORD_VIDEO -> CaptureState.VideoIdle
                    AutoflyCameraMode.SHOOT_PHOTO,
                    AutoflyCameraMode.SHOOT_PHOTO_AEB,
                    AutoflyCameraMode.SHOOT_PHOTO_BURST,
                    AutoflyCameraMode.SHOOT_PHOTO_INTERVAL,
                    AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT,
                    AutoflyCameraMode.SHOOT_PHOTO_PANORAMA,
                        -> CaptureState.PhotoIdle

                    else -> return@onEach
                }
                this._cameraPanelState.update {
                    // Switching mode always resets the capture state to idle; for example
                    // SHOOT_PHOTO_BURST gives PhotoIdle even if a photo was in progress.
                    it.copy(cameraControls = it.cameraControls.copy(cameraMode = cameraMode, captureState = captureState))
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing camera mode") }
            .launchIn(scope)

        this.jobs += this.cameraContract.isShootingPhotoFlow
            .onEach { isBusy ->
                this._cameraPanelState.update {
                    // Photo busy signals are ignored in video mode, so they cannot overwrite a
                    // VideoRecording or VideoIdle state.
                    if (it.cameraControls.cameraMode != AutoflyCameraMode.RECORD_VIDEO) {
                        val captureState: CaptureState = if (isBusy) CaptureState.PhotoBusy else CaptureState.PhotoIdle
                        if (captureState == CaptureState.PhotoBusy) {
                            // The shutter sound plays on every busy emission, even if the state
                            // was already PhotoBusy.
                            this.audioUtil.playAudio(
                                if (it.cameraControls.cameraMode == AutoflyCameraMode.SHOOT_PHOTO_BURST) {
                                    // Burst mode gets its own shutter sound; every other photo
                                    // mode uses the single-shot one.
                                    R.raw.uxsdk_shutter_3
                                } else {
                                    R.raw.uxsdk_shutter_1
                                }
                            )
                        }
                        it.copy(cameraControls = it.cameraControls.copy(captureState = captureState))
                    } else {
                        it
                    }
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing photo shooting state") }
            .launchIn(scope)

        this.jobs += this.cameraContract.isShootingContinuousPhotoFlow
            .onEach { isShootingContinuousPhoto ->
                this._cameraPanelState.update {
                    it.copy(cameraControls = it.cameraControls.copy(isContinuousShooting = isShootingContinuousPhoto))
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing continuous photo state") }
            .launchIn(scope)

        this.jobs += this.cameraContract.isRecordingFlow
            .onEach { isRecording ->
                this._cameraPanelState.update {
                    if (it.cameraControls.cameraMode == AutoflyCameraMode.RECORD_VIDEO) {
                        // An ongoing recording keeps its elapsed time: with VideoRecording(12) and
                        // isRecording true, the same state is kept; from VideoIdle it becomes
                        // VideoRecording(0).
                        val captureState: CaptureState = if (isRecording) (it.cameraControls.captureState as? CaptureState.VideoRecording ?: CaptureState.VideoRecording(0)) else CaptureState.VideoIdle
                        // Sound plays only on a real change, so repeated true or false values stay
                        // silent; in the VideoRecording(12) case the state is unchanged and
                        // nothing plays.
                        if (it.cameraControls.captureState != captureState) {
                            if (captureState is CaptureState.VideoRecording) {
                                this.audioUtil.playAudio(R.raw.uxsdk_video_voice)
                            } else {
                                this.audioUtil.playAudio(R.raw.uxsdk_end_video_record)
                            }
                        }
                        it.copy(cameraControls = it.cameraControls.copy(captureState = captureState))
                    } else {
                        it
                    }
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing recording state") }
            .launchIn(scope)

        this.jobs += this.cameraContract.recordingTimeSecondsFlow
            .onEach { seconds ->
                this._cameraPanelState.update {
                    // Elapsed seconds are applied only while already recording in video mode; null
                    // values and times that arrive before the recording flag are dropped.
                    if (seconds != null && it.cameraControls.cameraMode == AutoflyCameraMode.RECORD_VIDEO && it.cameraControls.captureState is CaptureState.VideoRecording) {
                        it.copy(cameraControls = it.cameraControls.copy(captureState = CaptureState.VideoRecording(seconds)))
                    } else {
                        it
                    }
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing recording time") }
            .launchIn(scope)

        this.jobs += this.cameraContract.cameraAlertFlow
            .onEach { alert ->
                this._cameraPanelState.update {
                    // A null alert clears any earlier alert, since it is stored as
                    // CameraAlert.None.
                    it.copy(cameraControls = it.cameraControls.copy(alert = alert ?: CameraAlert.None))
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing camera alerts") }
            .launchIn(scope)

        this.jobs += this.telemetryContract.isFlyingFlow
            .onEach { isFlying ->
                this._cameraPanelState.update { it.copy(isFlying = isFlying) }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing flying state") }
            .launchIn(scope)

        // combine emits only after all five landing flows have emitted once, then again whenever
        // any of them changes.
        val landingSignals = combine(
            this.telemetryContract.isAutoLandingFlow,
            this.telemetryContract.isLandingConfirmationNeededFlow,
            this.telemetryContract.landingConfirmationHeightFlow,
            this.telemetryContract.landingProtectionStateFlow,
            this.telemetryContract.isForcedLandingFlow,
        ) { isAutoLanding, isLandingConfirmationNeeded, landingConfirmationHeight, landingProtectionState, isForcedLanding ->
            buildLandingSignals(isAutoLanding, isLandingConfirmationNeeded, landingConfirmationHeight, landingProtectionState, isForcedLanding)
        }

        // The flight part of the state stays at its default until all five inputs, including the
        // combined landing signals, have each emitted at least once.
        this.jobs += combine(
            landingSignals,
            this.telemetryContract.isFlyingFlow,
            this.telemetryContract.isGoingHomeFlow,
            this.telemetryContract.isLandingFlow,
            this.telemetryContract.flightModeFlow,
        ) { signals, isFlying, isGoingHome, isLanding, flightMode ->
            // The telemetry has no pause source; return-to-home is what takes charge of the aircraft.
            buildFlightPanelState(signals, isFlying, isPaused = false, isInCharge = isGoingHome, autoflyMode = flightMode)
        }.onEach { flight ->
            this._cameraPanelState.update { it.copy(flight = flight) }
        }.catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing flight state") }.launchIn(scope)

        this.jobs += this.cameraContract.shutterButtonDownFlow
            .onEach {
                // The mode is read from the current state when the button is pressed; in video
                // mode the shutter button switches to photo mode instead of capturing.
                if (this.cameraPanelState.value.cameraControls.cameraMode == AutoflyCameraMode.RECORD_VIDEO) {
                    this.executorContract.setCameraMode(AutoflyCameraMode.SHOOT_PHOTO)
                } else {
                    this.onCaptureClick()
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing shutter button") }
            .launchIn(scope)

        this.jobs += this.cameraContract.recordButtonDownFlow
            .onEach {
                // This mirrors the shutter button: outside video mode the first press only
                // switches to video, and a second press starts or stops recording.
                if (this.cameraPanelState.value.cameraControls.cameraMode != AutoflyCameraMode.RECORD_VIDEO) {
                    this.executorContract.setCameraMode(AutoflyCameraMode.RECORD_VIDEO)
                } else {
                    this.onCaptureClick()
                }
            }
            .catch { e -> Timber.tag(Companion.TAG).e(e, "Error observing record button") }
            .launchIn(scope)
    }

    fun unwire() {
        // Calls cancelCoroutine on every recorded collector before the list is cleared, so none of
        // them is left untracked.
        this.jobs.forEach { it.cancelCoroutine() }
        this.jobs.clear()
        this.scope = null
    }

    fun onPhotoVideoSwitchClick() {
        val state = this._cameraPanelState.value
        // Blocks the switch while a recording or photo capture is in progress and only logs a
        // warning; the current mode is kept.
        if (state.cameraControls.captureState is CaptureState.VideoRecording || state.cameraControls.captureState is CaptureState.PhotoBusy) {
            Timber.tag(Companion.TAG).w("Cannot switch camera mode while recording or shooting photo")
            return
        }
        // Asks for video whenever the current mode is not RECORD_VIDEO; for example
        // SHOOT_PHOTO_BURST with PhotoIdle gives true.
        val setToVideo = state.cameraControls.cameraMode != AutoflyCameraMode.RECORD_VIDEO
        this.scope?.launch {
            onPhotoVideoSwitchClick(setToVideo)
        }
    }

    fun onLandingConfirmClick() {
        this.scope?.launch {
            // A failed confirmation is caught and logged as a warning, so the exception does not
            // escape the launched coroutine.
            runCatching {
                Timber.tag(Companion.TAG).d("Confirming landing")
                this@RightPanelReducer.executorContract.confirmLanding()
            }.onFailure { e -> Timber.tag(Companion.TAG).w(e, "Landing confirmation failed") }
        }
    }

    fun onLandingCancelClick() {
        // Read before launching, so the cancel action matches what the panel showed at click time.
        val returningHome = this._cameraPanelState.value.flight.isReturningHome
        this.scope?.launch {
            onLandingCancelClick(returningHome)
        }
    }

    fun onCaptureClick() {
        // The camera controls are copied into a local value before launching, so the capture call
        // works on the mode and capture state that existed at click time.
        val state = this._cameraPanelState.value.cameraControls
        this.scope?.launch {
            onCaptureClick(state)
        }
    }

    /** Landing-related telemetry combined into one value. */
    internal data class LandingSignals(
        val isAutoLanding: Boolean,
        val isForcedLanding: Boolean,
        val landingPrompt: LandingPrompt,
    )

    companion object {
        /**
         * Used as the Timber tag for every log line in this class.
         */
        internal const val TAG = "RightPanelReducer"
    }
}
