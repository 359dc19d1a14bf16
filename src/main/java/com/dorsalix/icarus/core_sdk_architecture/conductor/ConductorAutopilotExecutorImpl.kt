/*
 * Flies the aircraft along conductor lines seen by the tracker, with every step driven by the
 * phase held in one state flow. arm starts a gate job that checks each tracker state and switches
 * between ARMED and READY. start seeds the error filter from the current lines, cancels the gates
 * and launches a watch job and a control job. The control job ticks about every 100 ms: it
 * predicts and updates the filter, sends virtual sticks, shoots survey photos by distance flown
 * and publishes the result. Pause and resume act only through the phase the loop reads each tick,
 * while stop also cancels every job and restores camera settings in the background.
 */
package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.VirtualStickData
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_models.local.screen.ConductorFocusStatus
import com.dorsalix.icarus.core_models.local.screen.ConductorGateReason
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyZoomManager
import com.dorsalix.icarus.feature_conductor_tracker.ConductorDetector
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorCaptureResult
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorErrorEstimator
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorGateFailure
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorGuidance
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorGuidanceConfig
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorReference
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorStickCommand
import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Turns a slope into degrees through its arctangent, e.g. 1.0 gives 45 and 0 gives 0; used for the
 * published heading error.
 */
private fun Double.leanDegrees(): Double = Math.toDegrees(atan(this))

/** Autopilot phases in which the aircraft is under computer control. */
private fun ConductorAutopilotPhase.isUnderControl(): Boolean =
    this == ConductorAutopilotPhase.ENGAGED || this == ConductorAutopilotPhase.HOLD

/** Phases in which the pilot retains stick authority. */
private fun ConductorAutopilotPhase.isPilotFlying(): Boolean =
    this == ConductorAutopilotPhase.ARMED ||
            this == ConductorAutopilotPhase.READY ||
            this == ConductorAutopilotPhase.PAUSED

/** Locked while fits are present and the stale count is at most 5. */
private fun ConductorTrackerManager.TrackState.isLocked(): Boolean =
    fits != null && staleCount <= 5

/** The fitted conductor lines as a list, or null when there are no fits. */
private fun ConductorTrackerManager.TrackState.lineFits(): List<ConductorDetector.Fit>? =
    fits?.toList()

/** Maps a [ConductorGateFailure] to the matching [ConductorGateReason]. */
private fun ConductorGateFailure.toGateReason(): ConductorGateReason = when (this) {
    // The when has no else branch, so a new ConductorGateFailure value fails to compile until it
    // is mapped here.
    ConductorGateFailure.NO_LINES -> ConductorGateReason.NO_LINES
    ConductorGateFailure.BAD_FRAME -> ConductorGateReason.BAD_FRAME
    ConductorGateFailure.LINES_OFF_CENTER -> ConductorGateReason.LINES_OFF_CENTER
    ConductorGateFailure.SPACING_TOO_NARROW -> ConductorGateReason.SPACING_TOO_NARROW
    ConductorGateFailure.SPACING_TOO_WIDE -> ConductorGateReason.SPACING_TOO_WIDE
}

/**
 * Flies along a set of conductors seen by [trackerManager]: [arm] watches the lines until they
 * pass the capture gates (and the aircraft is flying with a measured stand-off distance), [start]
 * takes stick authority and runs the control loop, which turns the filtered line errors into
 * virtual stick commands through [ConductorGuidance], holds when the lines are not locked and
 * shoots a survey photo every photo interval. Giving up authority, an RC or external command
 * pauses; losing the track, the frames, the frame size, the optics or the aircraft stops.
 */
class ConductorAutopilotExecutorImpl(
    private val djiManager: AutoflyDJIManager?,
    private val trackerManager: ConductorTrackerManager,
    private val movementManager: AutoflyMovementManager,
    private val shootPhotoVideoManager: AutoflyShootPhotoVideoManager?,
    private val zoomManager: AutoflyZoomManager?,
    private val laserManager: LaserManager?,
    internal val focusController: ConductorFocusController?,
) : BaseManager(), ConductorAutopilotExecutor {

    /**
     * One config is shared by guidance, estimator, stick limits, speed limits and photo spacing,
     * so all of them read the same values.
     */
    internal val config = ConductorGuidanceConfig()
    private val guidance = ConductorGuidance(config)
    private val estimator = ConductorErrorEstimator(config)

    /**
     * The phase in this state is what every public method and the control loop read to decide what
     * may happen next; most writes go through update, which retries on a concurrent change, so the
     * loop, the watchers and UI calls do not overwrite each other.
     */
    private val _state = MutableStateFlow(ConductorAutopilotState())
    override val state: StateFlow<ConductorAutopilotState> = _state.asStateFlow()

    /** Line geometry captured by the gates; the control loop measures against it. */
    private var reference: ConductorReference? = null
    /**
     * Speed and correction are kept across runs: arm copies their current values into the new
     * state, so the pilot's settings survive a stop.
     */
    private var targetSpeed = config.defaultTargetSpeedMps
    private var correction = DEFAULT_CORRECTION
    /** The focus value last confirmed by the camera, published as the state's focusValue. */
    internal var appliedFocusValue: Int? = null
    /**
     * Storage lenses in use before the survey; read only when start runs with a camera manager,
     * and put back by stop only if the run was flying.
     */
    private var previousStorageLenses: List<AutoflyStorageLensSource> = emptyList()
    /**
     * Altitude at start; the published altitude change is measured from it and stays 0 when either
     * reading is missing.
     */
    private var startAltitude: Float? = null

    /**
     * The gate job runs while ARMED or READY; the watch and control jobs run from start until
     * stop, through pauses, and stop cancels all three.
     */
    private var gateJob: Job? = null
    private var controlJob: Job? = null
    private var watchJob: Job? = null

    override fun arm() {
        val phase = _state.value.phase
        // Arming in any other phase is ignored, so a second arm while ARMED or flying does
        // nothing.
        if (phase != ConductorAutopilotPhase.IDLE && phase != ConductorAutopilotPhase.ABORTED) return
        reference = null
        appliedFocusValue = null
        // The whole state is rebuilt, so values from an earlier run are dropped except the speed,
        // correction and limits passed in here.
        _state.value = ConductorAutopilotState(
            phase = ConductorAutopilotPhase.ARMED,
            gateReason = ConductorGateReason.NO_LINES,
            targetSpeed = targetSpeed,
            targetSpeedMax = config.maxTargetSpeedMps,
            correction = correction,
            correctionMin = CORRECTION_MIN,
            correctionMax = CORRECTION_MAX,
            forwardStickLimit = config.forwardStickLimit,
            lateralStickLimit = config.lateralStickLimit,
            yawStickLimit = config.yawStickLimit,
            verticalStickLimit = guidance.verticalStickLimit,
            focusLockAvailable = focusController != null,
            focusStatus = if (focusController != null) ConductorFocusStatus.NOT_MEASURED else ConductorFocusStatus.OFF,
            measureShortcutAvailable = laserManager?.laserSupported == true,
        )
        // Cancelling any earlier gate job first keeps a single collector writing gate results.
        gateJob.cancelCoroutine()
        gateJob = defaultCoroutineScope.launch(ArmExceptionHandler(this)) {
            // The lens is prepared before collection starts, so no gate is checked until
            // prepareForMeasuring returns.
            focusController?.let { controller ->
                val onZoomLens = controller.prepareForMeasuring()
                _state.update { it.copy(lensSwitchFailed = !onZoomLens) }
            }
            // catch logs an upstream error and then completes the flow, so after such an error
            // this job checks no more gates.
            trackerManager.trackState
                .onEach { track -> evaluateGates(track) }
                .catch { Timber.tag(TAG).w(it, "detection flow error") }
                .collect {}
        }
    }

    /** Checks the capture gates on one tracker state while armed or ready. */
    private fun evaluateGates(track: ConductorTrackerManager.TrackState) {
        val phase = _state.value.phase
        // setFocusDistance calls this directly in any phase, so this guard keeps a measurement
        // from turning an engaged or paused run back into ARMED or READY.
        if (phase != ConductorAutopilotPhase.ARMED && phase != ConductorAutopilotPhase.READY) return
        val capture = guidance.capture(track.lineFits(), track.width, track.height)
        // The reference follows the latest state: a rejected capture clears it, so start only runs
        // with lines that passed the gates most recently.
        reference = (capture as? ConductorCaptureResult.Captured)?.reference
        val laser = focusController?.laserDistance()
        // Gates are checked in order and the first failing one is shown; for example, off-centre
        // lines on a landed aircraft report LINES_OFF_CENTER, not AIRCRAFT_NOT_READY.
        val gate = when {
            capture is ConductorCaptureResult.Rejected -> capture.reason.toGateReason()
            // A null manager or a null flying flag counts as not flying, so without a manager the
            // run never becomes READY.
            djiManager?.isFlying()?.isFlying != true -> ConductorGateReason.AIRCRAFT_NOT_READY
            _state.value.focusDistanceM == null -> ConductorGateReason.DISTANCE_NOT_MEASURED
            else -> null
        }
        // READY is not latched: the next state that fails a gate drops the phase back to ARMED.
        _state.update {
            it.copy(
                phase = if (gate == null) ConductorAutopilotPhase.READY else ConductorAutopilotPhase.ARMED,
                gateReason = gate,
                trackStatus = track.status,
                laserDistanceM = laser,
                laserFocusValue = laser?.let { distance -> focusController?.focusValueFor(distance) },
            )
        }
    }

    override fun start() {
        // Only READY with a captured reference can engage; every early return here leaves the gate
        // job running, so the pilot can try again.
        if (_state.value.phase != ConductorAutopilotPhase.READY) return
        val captured = reference ?: return
        // The filter starts from the lines as they are now, in units of the captured spacing.
        val first = guidance.measure(trackerManager.trackState.value.lineFits(), captured, captured.spacing) ?: return
        // The gate job is cancelled only after a first measurement exists, so a failed start keeps
        // the run armed.
        gateJob.cancelCoroutine()
        gateJob = null
        // Guidance and estimator are cleared before seeding, so the filter starts from this one
        // measurement with nothing left from an earlier run.
        guidance.reset()
        estimator.reset()
        estimator.seed(first)
        startAltitude = djiManager?.aircraftLocation3DFlow?.value?.altitude
        // Clearing the stop and gate reasons and the photo count marks a fresh run; the rest of
        // the armed state, including the focus distance, carries over.
        _state.update {
            it.copy(phase = ConductorAutopilotPhase.ENGAGED, stopReason = null, gateReason = null, photosTaken = 0)
        }
        val handler = ArmExceptionHandler(this)
        // Both jobs use the same handler as the gate job, and any earlier watch or control job is
        // cancelled before its replacement starts.
        watchJob.cancelCoroutine()
        watchJob = defaultCoroutineScope.launch(handler) { watchAircraft() }
        controlJob.cancelCoroutine()
        controlJob = defaultCoroutineScope.launch(handler) {
            // The storage-lens snapshot is read before camera preparation starts, and preparation
            // runs as a child of the control job, so the loop flies without waiting for it and
            // stop cancels it with the loop.
            shootPhotoVideoManager?.let { manager ->
                previousStorageLenses = manager.getStorageLenses()
                launch { prepareCameraForSurvey(manager) }
            }
            controlLoop(captured)
        }
    }

    /** Pauses on lost authority and stops on a lost aircraft or changed optics while flying. */
    private suspend fun watchAircraft() = coroutineScope {
        // coroutineScope waits for its children, so this call stays suspended while any collector
        // below is still running, normally until watchJob is cancelled.
        launch {
            movementManager.authorityChangeFlow
                .filterNotNull()
                .catch { Timber.tag(TAG).w(it, "authority flow error") }
                .collect { change ->
                    if (!change.isSdkRequested && _state.value.phase.isUnderControl()) {
                        Timber.tag(TAG).i("authority taken: ${change.reason}")
                        pauseWith(ConductorAutopilotStopReason.AUTHORITY_LOST)
                    }
                }
        }
        zoomManager?.let { zoom ->
            launch {
                // distinctUntilChanged and drop(1) let the first zoom value through as the
                // baseline; only a later different value stops, e.g. 2, 2, 4 stops on the 4.
                zoom.currentZoomFLow
                    .filterNotNull()
                    .distinctUntilChanged()
                    .drop(1)
                    .catch { Timber.tag(TAG).w(it, "zoom flow error") }
                    .collect { stop(ConductorAutopilotStopReason.OPTICS_CHANGED) }
            }
        }
        djiManager?.let { dji ->
            launch {
                // Every false value stops, the first one included, and like the zoom watch this
                // applies while paused too, since the watch runs until stop.
                dji.isProductConnectedFlow.collect { connected ->
                    if (!connected) stop(ConductorAutopilotStopReason.AIRCRAFT_UNAVAILABLE)
                }
            }
        }
    }

    private suspend fun controlLoop(captured: ConductorReference) {
        // Each tick measures its own dtMs from the wall clock rather than assuming TICK_MS, since
        // the work and camera calls inside a tick add to the delay.
        var lastTickMs = System.currentTimeMillis()
        // The state the filter was seeded from counts as already measured.
        var lastTrack: ConductorTrackerManager.TrackState? = trackerManager.trackState.value
        var lastTrackChangeMs = lastTickMs
        // metresSinceDetection lowers the filter confidence as the aircraft flies without an
        // accepted measurement; metresSincePhoto spaces the survey photos by distance.
        var metresSinceDetection = 0.0
        var metresSincePhoto = 0.0
        while (currentCoroutineContext().isActive) {
            val nowMs = System.currentTimeMillis()
            val dtMs = nowMs - lastTickMs
            lastTickMs = nowMs
            // lastTickMs is already advanced, so the first tick after resume sees a dtMs of about
            // one tick, not the whole pause, and no distance or prediction accumulates while
            // paused.
            if (_state.value.phase == ConductorAutopilotPhase.PAUSED) {
                // The pilot flies while paused: no sticks are sent and the frame watchdog rests.
                lastTrackChangeMs = nowMs
                delay(TICK_MS)
                continue
            }
            val track = trackerManager.trackState.value
            // States are compared by identity, so any new TrackState object counts as a new frame
            // even if its contents equal the last one.
            if (track !== lastTrack) {
                lastTrackChangeMs = nowMs
            } else if (nowMs - lastTrackChangeMs > NO_FRAMES_TIMEOUT_MS) {
                stop(ConductorAutopilotStopReason.NO_FRAMES)
                return
            }
            // A width of 0 means the tracker has no frame size yet and is skipped; any other size
            // that differs from the captured one stops the run, since the reference was measured
            // in those pixels.
            if (track.width > 0 && (track.width != captured.width || track.height != captured.height)) {
                stop(ConductorAutopilotStopReason.FRAME_SIZE_CHANGED)
                return
            }

            val groundSpeed = groundSpeed()
            // Distance flown this tick, e.g. 5 m/s over 100 ms adds 0.5 m to both counters.
            val travelled = groundSpeed * dtMs / 1000.0
            metresSinceDetection += travelled
            metresSincePhoto += travelled
            // The filter is predicted forward every tick but updated only on a new, fresh
            // detection; between detections the estimate rests on prediction alone.
            estimator.predict(dtMs / 1000.0)
            if (track !== lastTrack && track.detectMs > 0L && track.staleCount == 0) {
                // Measurements use the filter's current spacing in pixels; a null measurement
                // leaves metresSinceDetection growing, so confidence keeps falling.
                guidance.measure(track.lineFits(), captured, estimator.spacingPixels(captured.width))
                    ?.let { measurement ->
                        estimator.update(measurement)
                        metresSinceDetection = 0.0
                    }
            }
            lastTrack = track
            val confidence = estimator.confidence(metresSinceDetection)
            // The run stops on low confidence, not on a lost lock: an unlocked track only holds,
            // and ends the run once the distance flown without a detection drives confidence to 0.
            if (!estimator.isSeeded || confidence <= 0f) {
                stop(ConductorAutopilotStopReason.TRACK_LOST)
                return
            }

            val lens = focusController?.lens()
            // The lens's own stand-off tolerance wins over the config default when the focus
            // controller reports a lens.
            val toleranceM = lens?.standOffToleranceM ?: config.defaultStandOffToleranceM
            val locked = track.isLocked()
            val command = if (locked) {
                // Guidance gets the measured focus distance as the stand-off, or 0.0 when none is
                // set, along with the trimmed forward stick and the pilot's correction.
                guidance.compute(
                    estimate = estimator.estimate(),
                    confidence = confidence,
                    forwardStick = forwardStick(groundSpeed),
                    correction = correction,
                    dtMs = dtMs,
                    standOffM = _state.value.focusDistanceM?.toDouble() ?: 0.0,
                    standOffToleranceM = toleranceM,
                )
            } else {
                // Without a lock the command comes from guidance.hold() and the published phase
                // becomes HOLD.
                guidance.hold()
            }
            // A pause made while this tick ran has handed the sticks back already.
            if (_state.value.phase.isUnderControl()) movementManager.move(command.toVirtualStickData())

            // Photos need a lock and a positive interval; the counter is zeroed before shooting,
            // and shootSurveyPhoto suspends this tick until the camera answers. Distance keeps
            // adding up while unlocked, so the first locked tick afterwards may shoot at once.
            val intervalM = photoInterval(captured, groundSpeed)
            if (locked && intervalM.first > 0f && metresSincePhoto >= intervalM.first) {
                metresSincePhoto = 0.0
                shootSurveyPhoto()
            }
            publishControl(command, locked, confidence, groundSpeed, toleranceM, intervalM)
            // The delay follows the tick's work, so ticks are spaced by at least TICK_MS.
            delay(TICK_MS)
        }
    }

    /** The forward stick for the target speed, trimmed by the measured ground speed. */
    private fun forwardStick(groundSpeed: Double): Int {
        // Open-loop stick for the target speed plus a clamped proportional trim; e.g. if
        // nominalStickPerMps were 100 and speedTrimGain 0.5, a target of 5 and a ground speed of 4
        // m/s give 500 + 50 = 550, as long as 50 is within speedTrimLimit.
        val base = targetSpeed * config.nominalStickPerMps
        val trim = (config.speedTrimGain * (targetSpeed - groundSpeed) * config.nominalStickPerMps)
            .toFloat()
            .coerceIn(-config.speedTrimLimit.toFloat(), config.speedTrimLimit.toFloat())
        // A target of 0 gives a base of 0, so only the trim is left, and it is negative whenever
        // the aircraft moves.
        return (base + trim).roundToInt()
    }

    /**
     * Metres between survey photos: the frame's along-track footprint, taken from the conductor
     * spacing in pixels, less the overlap; never shorter than the camera can shoot at the current
     * speed. The second value tells whether the camera set the limit.
     */
    private fun photoInterval(captured: ConductorReference, groundSpeed: Double): Pair<Float, Boolean> {
        val spacingPx = estimator.spacingPixels(captured.width)
        // A non-positive spacing returns 0, which the loop reads as no photos.
        if (spacingPx <= 0.0) return 0f to false
        // E.g. a height of 1000 px with 0.5 m spacing seen as 100 px gives a 5 m footprint, 4 m
        // with 0.2 overlap; at 3 m/s the camera minimum is 6 m, so the result is (6, true), while
        // at 1.5 m/s it is 3 m and the result is (4, false).
        val footprintM = captured.height * config.conductorSpacingMetres / spacingPx
        val intervalM = (footprintM * (1f - config.photoOverlapFraction)).toFloat()
        val cameraMinM = (groundSpeed * MIN_PHOTO_PERIOD_S).toFloat()
        return if (cameraMinM > intervalM) cameraMinM to true else intervalM to false
    }

    private fun publishControl(
        command: ConductorStickCommand,
        locked: Boolean,
        confidence: Float,
        groundSpeed: Double,
        toleranceM: Double,
        interval: Pair<Float, Boolean>,
    ) {
        val estimate = estimator.estimate()
        val spacingPx = estimator.spacingPixels(estimate.frameWidth)
        val altitude = djiManager?.aircraftLocation3DFlow?.value?.altitude
        _state.update {
            // Only ENGAGED and HOLD are overwritten, so a pause or stop landing during the tick is
            // not turned back into ENGAGED.
            if (it.phase != ConductorAutopilotPhase.ENGAGED && it.phase != ConductorAutopilotPhase.HOLD) return@update it
            // Lateral values are in units of spacing: e.g. lateral 0.5 with 200 px spacing in a
            // 1000 px frame publishes 0.1 of the frame width, and a sigma of 0.1 publishes 20 px;
            // a zero frame width publishes 0.
            it.copy(
                phase = if (locked) ConductorAutopilotPhase.ENGAGED else ConductorAutopilotPhase.HOLD,
                forwardStick = command.forward,
                lateralStick = command.lateral,
                yawStick = command.yaw,
                verticalStick = command.vertical,
                trackStatus = trackerManager.trackState.value.status,
                confidence = confidence,
                lateralSigmaPx = (estimator.lateral.sigma * spacingPx).toFloat(),
                photoIntervalM = interval.first,
                photoIntervalCameraLimited = interval.second,
                groundSpeed = groundSpeed.toFloat(),
                altitudeDelta = if (altitude != null && startAltitude != null) altitude - startAltitude!! else 0f,
                lateralErrorFraction = if (estimate.frameWidth > 0) {
                    (estimate.lateral * spacingPx / estimate.frameWidth).toFloat()
                } else 0f,
                headingErrorDeg = estimate.heading.leanDegrees().toFloat(),
                standOffErrorM = guidance.lastStandOffError.toFloat(),
                standOffToleranceM = toleranceM.toFloat(),
                cruiseScale = guidance.lastCruiseScale.toFloat(),
            )
        }
    }

    private fun groundSpeed(): Double {
        // Horizontal speed only, from the x and y components; a missing component counts as 0 and
        // no reading gives 0, e.g. 3 and 4 give 5.
        val velocity = djiManager?.velocityFlow?.value ?: return 0.0
        return hypot(velocity.x ?: 0.0, velocity.y ?: 0.0)
    }

    override fun pause() {
        // A pause outside ENGAGED or HOLD does nothing; a null reason marks a pause the pilot
        // asked for.
        if (_state.value.phase.isUnderControl()) pauseWith(null)
    }

    /** Hands the sticks back to the pilot; [reason] tells the pilot why when it was not asked for. */
    private fun pauseWith(reason: ConductorAutopilotStopReason?) {
        guidance.hold()
        // Paused first, so the control loop sends no further sticks that would switch virtual stick mode on again.
        _state.update { it.copy(phase = ConductorAutopilotPhase.PAUSED, stopReason = reason) }
        // Stops the command loop and leaves virtual stick mode, so the RC sticks fly again.
        movementManager.resetAll()
    }

    override fun resume() {
        if (_state.value.phase != ConductorAutopilotPhase.PAUSED) return
        // Only the phase changes: the control loop is still running and sends sticks again on its
        // next tick, and the estimator keeps its pre-pause estimate while guidance starts over.
        guidance.reset()
        _state.update { it.copy(phase = ConductorAutopilotPhase.ENGAGED, stopReason = null) }
    }

    override fun stop(reason: ConductorAutopilotStopReason) {
        val phase = _state.value.phase
        // Any phase but IDLE stops, ABORTED included, so a second stop runs the cleanup again.
        if (phase == ConductorAutopilotPhase.IDLE) return
        // wasFlying is taken before the phase changes and decides whether storage lenses are
        // restored below.
        val wasFlying = phase.isUnderControl() || phase == ConductorAutopilotPhase.PAUSED
        gateJob.cancelCoroutine()
        gateJob = null
        controlJob.cancelCoroutine()
        controlJob = null
        watchJob.cancelCoroutine()
        watchJob = null
        // Sticks are reset only under control; a paused run already handed them back in pauseWith.
        if (phase.isUnderControl()) movementManager.resetAll()
        guidance.reset()
        estimator.reset()
        reference = null
        Timber.tag(TAG).i("stopped in $phase: $reason")
        _state.update {
            // A USER stop resets to a default state, while any other reason keeps the last
            // readings with ABORTED and the reason, so they stay visible; arm accepts ABORTED.
            if (reason == ConductorAutopilotStopReason.USER) {
                ConductorAutopilotState()
            } else {
                it.copy(phase = ConductorAutopilotPhase.ABORTED, stopReason = reason)
            }
        }
        // Camera settings changed for the survey go back in the background.
        ioCoroutineScope.launch(defExpHandler) {
            // Focus and exposure go back whenever a focus controller exists, even after a stop
            // while only armed; the lenses only after flying, since the snapshot is taken on
            // start.
            shootPhotoVideoManager?.takeIf { wasFlying }?.let { restoreStorageLenses(it, previousStorageLenses) }
            focusController?.let { controller ->
                restoreFocus(controller)
                restoreExposure(controller)
            }
        }
    }

    override fun setCorrection(multiplier: Float) {
        // Out-of-range values are clamped, e.g. 2 becomes 1 and 0 becomes 0.1; the loop reads the
        // new value on its next tick.
        correction = multiplier.coerceIn(CORRECTION_MIN, CORRECTION_MAX)
        _state.update { it.copy(correction = correction) }
    }

    override fun setTargetSpeed(metresPerSecond: Float) {
        // Negative speeds become 0 and anything above maxTargetSpeedMps is cut to it.
        targetSpeed = metresPerSecond.coerceIn(0f, config.maxTargetSpeedMps)
        _state.update { it.copy(targetSpeed = targetSpeed) }
    }

    override fun measureFocusDistance() {
        // Without a controller or a laser reading, the stored distance is left as it was.
        val controller = focusController ?: return
        val distance = controller.laserDistance()
        if (distance == null) {
            Timber.tag(TAG).w("no laser distance to measure")
            return
        }
        setFocusDistance(distance)
    }

    override fun setFocusLockEnabled(enabled: Boolean) {
        if (focusController == null) return
        // The flag is published at once while the lens work runs on the IO scope; turning it off
        // restores the lens, clears the applied value and falls back to READY or NOT_MEASURED
        // depending on whether a distance is stored.
        _state.update { it.copy(focusLockEnabled = enabled) }
        ioCoroutineScope.launch(defExpHandler) {
            if (enabled) {
                applyFocus()
            } else {
                restoreFocus(focusController)
                appliedFocusValue = null
                _state.update {
                    it.copy(
                        focusValue = null,
                        focusStatus = if (it.focusDistanceM == null) ConductorFocusStatus.NOT_MEASURED else ConductorFocusStatus.READY,
                    )
                }
            }
        }
    }

    override fun adjustFocusDistance(deltaM: Float) {
        // Ignored until a distance has been measured; the result never goes below 0.5 m, e.g. 0.8
        // plus -0.5 gives 0.5.
        val current = _state.value.focusDistanceM ?: return
        setFocusDistance(max(MIN_FOCUS_DISTANCE_M, current + deltaM))
    }

    private fun setFocusDistance(distanceM: Float) {
        // With the lock off the status becomes READY; with it on the status stays until applyFocus
        // reports SET, TOO_CLOSE or FAILED.
        _state.update {
            it.copy(
                focusDistanceM = distanceM,
                focusStatus = if (it.focusLockEnabled) it.focusStatus else ConductorFocusStatus.READY,
            )
        }
        if (_state.value.focusLockEnabled) {
            ioCoroutineScope.launch(defExpHandler) { applyFocus() }
        }
        // A measured distance may open the last gate.
        evaluateGates(trackerManager.trackState.value)
    }

    override fun onExternalMovementCommand() {
        // External commands only pause a run under control, and the reason tells the pilot why the
        // sticks came back.
        if (_state.value.phase.isUnderControl()) pauseWith(ConductorAutopilotStopReason.EXTERNAL_COMMAND)
    }

    /** Focuses the lens at the stand-off distance when the focus lock is on. */
    internal suspend fun applyFocus() {
        val controller = focusController ?: return
        val current = _state.value
        // The lock is checked again because this runs later on the IO scope, and the pilot may
        // have turned it off meanwhile.
        if (!current.focusLockEnabled) return
        val distance = current.focusDistanceM
        if (distance == null) {
            _state.update { it.copy(focusStatus = ConductorFocusStatus.NOT_MEASURED) }
            return
        }
        // Only a Set outcome changes appliedFocusValue; TOO_CLOSE and FAILED keep the last applied
        // value and change only the status.
        when (val outcome = controller.apply(distance)) {
            is ConductorFocusController.Outcome.Set -> {
                appliedFocusValue = outcome.value
                publishFocus()
            }
            ConductorFocusController.Outcome.TooClose ->
                _state.update { it.copy(focusStatus = ConductorFocusStatus.TOO_CLOSE) }
            ConductorFocusController.Outcome.Failed ->
                _state.update { it.copy(focusStatus = ConductorFocusStatus.FAILED) }
        }
    }

    /** Publishes [appliedFocusValue] as the set focus. */
    internal fun publishFocus() {
        _state.update { it.copy(focusValue = appliedFocusValue, focusStatus = ConductorFocusStatus.SET) }
    }

    /** Records on every storage lens, so each survey photo keeps all of them. */
    internal suspend fun enableAllStorageLenses(manager: AutoflyShootPhotoVideoManager) {
        for (lens in manager.getAvailableStorageLenses()) {
            // A lens that fails is logged and skipped; the rest are still enabled.
            manager.setStorageLensSuspend(lens, true).onFailure {
                Timber.tag(TAG).w(it, "could not enable storage lens $lens")
            }
        }
    }

    internal suspend fun shootSurveyPhoto() {
        val manager = shootPhotoVideoManager ?: return
        // Only a successful true result counts; false or a failure leaves photosTaken as it was.
        manager.shootSinglePhoto()
            .onSuccess { shot -> if (shot) _state.update { it.copy(photosTaken = it.photosTaken + 1) } }
            .onFailure { Timber.tag(TAG).w(it, "survey photo failed") }
    }

    /** Mode 2 sticks: left for throttle and yaw, right for pitch and roll. */
    private fun ConductorStickCommand.toVirtualStickData() = VirtualStickData(
        leftStickHorizontalPosition = yaw,
        leftStickVerticalPosition = vertical,
        rightStickHorizontalPosition = lateral,
        rightStickVerticalPosition = forward,
    )

    private companion object {
        const val TAG = "ConductorAutopilot"
        // Ten control ticks a second; NO_FRAMES_TIMEOUT_MS spans thirty of them.
        const val TICK_MS = 100L
        const val NO_FRAMES_TIMEOUT_MS = 3_000L
        /** Shortest time between two survey photos the camera keeps up with. */
        const val MIN_PHOTO_PERIOD_S = 2.0
        // Correction starts at 0.5, and setCorrection keeps it within 0.1 to 1.
        const val DEFAULT_CORRECTION = 0.5f
        const val CORRECTION_MIN = 0.1f
        const val CORRECTION_MAX = 1f
        const val MIN_FOCUS_DISTANCE_M = 0.5f
    }
}
