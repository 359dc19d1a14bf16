/*
 * Lands a drone on an ArUco marker. It compares the marker's current pixel detection with a set of
 * reference marker rectangles and turns the difference into virtual-stick yaw, throttle and
 * horizontal commands. land starts a coroutine loop that pauses 100 ms between iterations. Each
 * iteration calls getArucoLandingModel, which uses arucoDiff to measure the offset from the
 * reference whose marker width is closest, records the resulting model in arucoModels and returns
 * it to the loop, which then moves or stops the aircraft. The loop ends on timeout, when the
 * aircraft no longer reports flying, or when PathExecutorUtil judges the recorded history close
 * enough to the references. cancelLand stops it early. arucoModels is the shared history that
 * every PathExecutorUtil helper call reads.
 */
package com.dorsalix.icarus.core_sdk_architecture.land.aruco

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.linearConversion
import com.dorsalix.icarus.core_common.pixelDiffToHeading
import com.dorsalix.icarus.core_models.local.MovementChangeValuesConfig
import com.dorsalix.icarus.core_models.local.VirtualStickData
import com.dorsalix.icarus.core_models.local.detection.AdjustPosition
import com.dorsalix.icarus.core_models.local.detection.DetectionDiffInfo
import com.dorsalix.icarus.core_models.local.detection.DetectionPoint
import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo
import com.dorsalix.icarus.core_sdk_architecture.AutoflyArucoManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementManager
import com.dorsalix.icarus.core_sdk_architecture.land.PathExecutorUtil
import com.dorsalix.icarus.core_sdk_architecture.land.rtk.LandingRTKModel
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Executes aruco landing
 */

class AutoflyArucoExecutorImpl(
    private val djiManager: AutoflyDJIManager,
    internal val movementManager: AutoflyMovementManager,
    private val arucoManager: AutoflyArucoManager? = null,
) : BaseManager(), AutoflyArucoExecutor {

    companion object {
        const val TAG = "AutoflyArucoExecutorImpl"
        /**
         * Upper bound in milliseconds on one land run, measured from arucoLandStartTime; exceeding
         * it ends the loop with TIME_ELAPSED.
         */
        private const val LAND_MAX_TIME = 90_000L
        /**
         * Pause in milliseconds after each loop iteration, so commands are recomputed at most
         * about ten times a second.
         */
        private const val ITERATION_INTERVAL = 100L
        /**
         * Frame size attached to every reference detection; arucoDiff divides it by the reference
         * altitude, for example 1440 / 3.0 = 480 pixels per metre horizontally at the 3 m
         * reference.
         */
        private const val M3E_FRAME_WIDTH = 1440
        private const val M3E_3_FRAME_HEIGHT = 1080
        private const val MINI_3_FRAME_WIDTH = 1280
        private const val MINI_3_FRAME_HEIGHT = 720
        /**
         * Altitude of the lowest reference; getArucoLandingModel treats a closest reference within
         * 0.2 of this value as the final stage, where descent and climb depend on marker width.
         */
        private const val IDEAL_MIN_ALT = 0.9f

        /**
         * Pixel corners of the marker as expected at this altitude; arucoDiff uses p1 for position
         * and the width and height for size comparison.
         */
        private val IDEAL_DETECTION_0_6_METERS = DetectionRect(
            DetectionPoint(654, 273),
            DetectionPoint(868, 279),
            DetectionPoint(649, 488),
            DetectionPoint(862, 493)
        )
        private val IDEAL_DETECTION_1_2_METERS = DetectionRect(
            DetectionPoint(688, 385),
            DetectionPoint(841, 388),
            DetectionPoint(684, 538),
            DetectionPoint(838, 540)
        )


        private val IDEAL_DETECTION_2_METERS = DetectionRect(
            DetectionPoint(677, 469),
            DetectionPoint(745, 465),
            DetectionPoint(679, 537),
            DetectionPoint(748, 533)
        )

        private val IDEAL_DETECTION_3_METERS = DetectionRect(
            DetectionPoint(707, 500),
            DetectionPoint(752, 497),
            DetectionPoint(707, 545),
            DetectionPoint(753, 542)
        )

        /**
         * Each reference pairs a rectangle with its altitude and frame size; time is taken once,
         * when the companion object is initialised.
         */
        private val IDEAL_DETECTION_INFO_0_6_METERS = DetectionRectWithInfo(
            IDEAL_DETECTION_0_6_METERS,
            frameWidth = M3E_FRAME_WIDTH,
            frameHeight = M3E_3_FRAME_HEIGHT,
            altitude = IDEAL_MIN_ALT,
            time = System.currentTimeMillis()
        )

        private val IDEAL_DETECTION_INFO_1_2_METERS = DetectionRectWithInfo(
            IDEAL_DETECTION_1_2_METERS,
            frameWidth = M3E_FRAME_WIDTH,
            frameHeight = M3E_3_FRAME_HEIGHT,
            altitude = 1.2f,
            time = System.currentTimeMillis()
        )
        private val IDEAL_DETECTION_INFO_2_METERS = DetectionRectWithInfo(
            IDEAL_DETECTION_2_METERS,
            frameWidth = M3E_FRAME_WIDTH,
            frameHeight = M3E_3_FRAME_HEIGHT,
            altitude = 2.0f,
            time = System.currentTimeMillis()
        )

        private val IDEAL_DETECTION_INFO_3_METERS = DetectionRectWithInfo(
            IDEAL_DETECTION_3_METERS,
            frameWidth = M3E_FRAME_WIDTH,
            frameHeight = M3E_3_FRAME_HEIGHT,
            altitude = 3.0f,
            time = System.currentTimeMillis()
        )
        private const val USING_VIRTUAL_STICK_ADVANCED_MOVE = false

    }

    /**
     * Job of the running land loop; cancelLand cancels it and clears it before a new run is
     * launched.
     */
    private var flyingToPointJob: Job? = null

    /**
     * Keeps the plain flag and its StateFlow in step, so isExecuting and isExecutingFlow report
     * the same value.
     */
    private fun setFlyingToPoint(value: Boolean) {
        isFlyingToPoint = value
        _isFlyingToPointFlow.tryEmit(value)
    }

    private var isFlyingToPoint: Boolean = false
    private val _isFlyingToPointFlow = MutableStateFlow(isFlyingToPoint)
    private val isFlyingToPointFlow: StateFlow<Boolean> = _isFlyingToPointFlow.asStateFlow()

    /**
     * Cleared at the start of every land call; while true it blocks doDown in
     * getArucoLandingModel.
     */
    private var reached = false

    /**
     * Order matters: minByOrNull in getArucoLandingModel returns the first of equally close
     * entries, so ties resolve toward the lower-altitude reference.
     */
    private val idealDetections by lazy {
        listOf(
            IDEAL_DETECTION_INFO_0_6_METERS,
            IDEAL_DETECTION_INFO_1_2_METERS,
            IDEAL_DETECTION_INFO_2_METERS,
            IDEAL_DETECTION_INFO_3_METERS
        )
    }


    /**
     * Reset when the loop coroutine starts; the timeout check subtracts it from the current time.
     */
    private var arucoLandStartTime: Long = System.currentTimeMillis()

    private val _currentIdealDetectionFlow =
        MutableStateFlow<DetectionRectWithInfo?>(IDEAL_DETECTION_INFO_3_METERS)

    /**
     * Updated on every iteration with the reference chosen for the current detection, or null when
     * no marker is known; set to null when a run finishes.
     */
    override var currentIdealRect: DetectionRectWithInfo? = IDEAL_DETECTION_INFO_3_METERS
        set(value) {
            field = value
            _currentIdealDetectionFlow.tryEmit(value)
        }

    override val currentIdealRectFlow: Flow<DetectionRectWithInfo?> =
        _currentIdealDetectionFlow.asStateFlow()

    /**
     * Per-run history of landing models, one appended per iteration; cleared at the start and end
     * of each run so earlier runs never affect stuck, fallback or completion checks.
     */
    private val arucoModels: MutableList<ArucoLandingModel> = mutableListOf()

    private val _currentIdealDetectionAccuracyPxFlow =
        MutableStateFlow<Int>(30)

    /**
     * arucoDiff overwrites this with the altitude-scaled tolerance, for example 4 × 30 = 120 at
     * the 3 m reference.
     */
    override var currentIdealDetectionAccuracyPx: Int = 30
        set(value) {
            field = value
            _currentIdealDetectionAccuracyPxFlow.tryEmit(value)
        }

    override val currentIdealDetectionAccuracyPxFlow: StateFlow<Int> =
        _currentIdealDetectionAccuracyPxFlow.asStateFlow()

    override val isExecuting: Boolean get() {
        return isFlyingToPoint
    }

    override val isExecutingFlow: Flow<Boolean> get() {
        return isFlyingToPointFlow
    }

    override val ideal3MetersRect: DetectionRect
        get() = IDEAL_DETECTION_3_METERS

    /**
     * Starts a landing run and reports its outcome once through callback: SUCCESS when the
     * position is satisfied, TIME_ELAPSED on timeout or when the aircraft stops flying, and ERROR
     * on any exception.
     */
    override fun land(callback: (ArucoLandResult) -> Unit) {
        Timber.tag(TAG).i("arucoLand start")
        reached = false

        // Stops any previous run first so that only one loop drives the movement manager at a
        // time.
        cancelLand()

        // On failure the handler clears the executing state and restores the normal movement
        // config before reporting ERROR, so the aircraft is not left in landing mode.
        flyingToPointJob = defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e("Error at arucoLand: ${throwable.message}")
                setFlyingToPoint(false)
                movementManager.setNormalConfig()
                callback(ArucoLandResult.ERROR)
            }
        ) {
            setFlyingToPoint(true)
            arucoLandStartTime = System.currentTimeMillis()
            // Starts with an empty history so the completion check sees only detections from this
            // run.
            arucoModels.clear()

            var timeElapsed = false
            var needFinish = false
            while (!needFinish) {
                val result = getArucoLandingModel()
                // Evaluated after getArucoLandingModel has appended the current model, so the
                // newest detection takes part in the check.
                val isSatisfyingPos = with(PathExecutorUtil) {
                    arucoModels.arucoLastDetectionsReached(idealDetections = idealDetections)
                }

                movementManager.setSteps(result.steps)

                // Checked before the satisfied position, so a timeout or landed aircraft always
                // wins; a null isFlying value also counts as not flying.
                if (System.currentTimeMillis() - arucoLandStartTime > LAND_MAX_TIME || djiManager.isFlying().isFlying != true) {
                    Timber.tag(TAG)
                        .i("arucoLand: time elapsed or landed, finished")
                    movementManager.resetAll()
                    timeElapsed = true
                    needFinish = true
                } else if (isSatisfyingPos) {
                    Timber.tag(TAG)
                        .i("arucoLand: reached, finish and perform auto land")
                    movementManager.resetAll()
                    needFinish = true
                } else if (result.needMove) {

                    // Sends the computed stick data only while getArucoLandingModel reports that
                    // movement is needed; otherwise the sticks are reset to stop motion.
                    movementManager.move(result.rtkModel.virtualStickData)
                } else {
                    movementManager.resetAll()
                    Timber.tag(TAG)
                        .i("arucoLand: do nothing")
                }
                delay(ITERATION_INTERVAL)
            }

            // Cleanup runs on both normal exits: it clears the executing flag, the shown reference
            // and the history, then restores the normal config.
            setFlyingToPoint(false)
            currentIdealRect = null
            arucoModels.clear()
            movementManager.setNormalConfig()
            movementManager.resetAll()
            callback(if (timeElapsed) ArucoLandResult.TIME_ELAPSED else ArucoLandResult.SUCCESS)
        }

    }

    /**
     * Does not invoke the land callback; a cancelled run therefore reports nothing.
     */
    override fun cancelLand() {
        flyingToPointJob.cancelCoroutine()
        flyingToPointJob = null
        setFlyingToPoint(false)
        movementManager.setNormalConfig()
        movementManager.resetAll()
    }

    /**
     * Builds one iteration's command. Live heading, altitude and detection are preferred, and the
     * last known values from arucoModels fill in when the live ones are null. The chosen detection
     * picks the nearest reference, yields a yaw correction, a climb or descend decision and a
     * horizontal move, and the combined model is appended to arucoModels.
     */
    private suspend fun getArucoLandingModel(): ArucoLandingModel {
        val lastArucoHeading = with(PathExecutorUtil) { arucoModels.arucoLastKnownHeading() }
        val lastDroneHeading = djiManager.currentAircraftHeading360?.toFloat()
        // The validity flags keep fallback values out of the stored model: altitude, heading and
        // detection are stored only when they came from live sources.
        val lastDroneHeadingValid = lastDroneHeading != null
        val heading = lastDroneHeading ?: lastArucoHeading


        val lastDroneAlt = with(PathExecutorUtil) { arucoModels.arucoLastKnownAltitude() }
        val lastLoc3D = djiManager.aircraftLocation3D?.altitude
        val lastLoc3DValid = lastLoc3D != null
        val alt = lastLoc3D ?: lastDroneAlt

        val lastDetection = with(PathExecutorUtil) { arucoModels.arucoLastKnownDetection() }
        val currentDetection = arucoManager?.getCurrentDetection()
        val currentDetectionValid = currentDetection != null
        val detection = currentDetection ?: lastDetection

        // Ideal detection whose marker width is closest to the current one
        val detectionIdeal = detection?.let{det -> idealDetections.minByOrNull { abs(it.rect.width - det.rect.width) }}
        // Null when no detection is known, which disables descent and makes the vertical
        // multiplier fall back to its default.
        val currentIdealAlt = detectionIdeal?.altitude
        currentIdealRect = detectionIdeal?.copy()

        // With no detection the yaw correction is 0, so isHeadingChanged is false and the yaw
        // stick stays centred.
        val headingChange = (detection?.let { det ->
            val lastVStickData =
                arucoModels.lastOrNull()?.rtkModel?.virtualStickData
            val lastVStickHozPos = lastVStickData?.leftStickHorizontalPosition

            PathExecutorUtil.headingChangeDegreeByDetection(
                detectionRect = det.rect,
                prevYawStickChange = lastVStickHozPos
            )
        } ?: 0)

        val isHeadingChanged = headingChange != 0
        // Integer yaw corrections from -8 to 8 count as aligned; only then may the drone descend,
        // or climb on a wide marker.
        val isHeadingSatisfying = -8 <= headingChange && headingChange < 9

        val detectionInfo = arucoDiff(detection, detectionIdeal)

        val widthDiff = detectionInfo.markerWidthDiff
        val heightDiff = detectionInfo.markerHeightDiff
        // Descends when aligned and not yet at the final reference; for example, closest reference
        // 2.0 gives |2.0 − 0.9| = 1.1 > 0.2, so it descends. At the 0.9 reference it descends only
        // while the marker is less than 3 px wider than the reference.
        val doDown =
            !reached && isHeadingSatisfying && (
                    (currentIdealAlt != null && (abs(currentIdealAlt - IDEAL_MIN_ALT) > 0.2f)
                            || (currentIdealAlt != null && abs(currentIdealAlt - IDEAL_MIN_ALT) < 0.2f && widthDiff != null && widthDiff < 3))
                    )
        // Climbs when not descending and the history permits it with the marker unseen, or when
        // the drone is at the final reference, aligned, and the marker is more than 15 px wider
        // than the reference.
        val doUp  =
                        (!doDown && with(PathExecutorUtil) { arucoModels.canGoUpMarkerNotVisible() })
                                || (!doDown && isHeadingSatisfying && (currentIdealAlt != null && abs(currentIdealAlt - IDEAL_MIN_ALT) < 0.2f && widthDiff != null && widthDiff > 15))

        // Sign applied to throttle values: -1 descends, and +1 covers climbing and also the case
        // where neither direction applies, which later zeroes the vertical stick.
        val upDown: Int = when {
            doDown -> -1
            else -> 1
        }

        // Scales the size error per stage, larger at higher references and when climbing; with no
        // reference it is 2 when climbing and 1 otherwise.
        val multiplierV = currentIdealAlt?.let {
            if (abs(it - IDEAL_DETECTION_INFO_0_6_METERS.altitude) < 0.2f) {
                if (upDown > 0) 2f else 1f

            } else if (abs(it - IDEAL_DETECTION_INFO_1_2_METERS.altitude) < 0.2f) {
                if (upDown > 0) 2f else 1.5f

            } else if (abs(it - IDEAL_DETECTION_INFO_2_METERS.altitude) < 0.2f) {
                if (upDown > 0) 2.5f else 2f

            } else if (abs(it - IDEAL_DETECTION_INFO_3_METERS.altitude) < 0.2f) {
                3f
            } else {
                1f
            }
        } ?: if (upDown > 0) 2.0f else 1f

        // Larger of the width and height errors, scaled by the stage; for example widthDiff 10,
        // heightDiff -4 and descending at the 2.0 reference give 10 × 2 = 20.
        val thresholdV =
            (max(abs(detectionInfo.markerWidthDiff ?: 0), abs(detectionInfo.markerHeightDiff ?: 0)) * multiplierV)

        // Throttle change derived from thresholdV with the 0..50 range and 0.03..0.3 bounds,
        // signed by upDown; it is stored in the movement config.
        val vStickVerticalChange =
            thresholdV.linearConversion(0f, 50f, 0.03f, 0.3f).times(upDown)
        // Only the 3 m reference is above 2.0, so it alone allows up to 100 vertical steps; every
        // other stage is capped at 20.
        val finalStepsMultiplier = if ((currentIdealAlt ?: 0f) > 2.0f) 100f else 20f
        val verticalChangeSteps =
            thresholdV.linearConversion(
                oldMin = 0f,
                oldMax = 50f,
                newMin = 6f,
                newMax = finalStepsMultiplier
            ).roundToInt().times(upDown)

        val moveDirection = detectionInfo.moveDirection
        val moveDistance = detectionInfo.moveDistance
        // Horizontal correction is produced only when arucoDiff reports NEED_ADJUST with a
        // direction and distance; otherwise default stick data with no horizontal move is used.
        val vstickDetectionDiff =
            if (moveDirection != null && moveDistance != null && detectionInfo.adjustPosition == AdjustPosition.NEED_ADJUST) PathExecutorUtil.virtualStickDataBaseOnAngle(
                angle = moveDirection,
                distance = moveDistance,
                isStuck = detectionInfo.isStuck
            ) else VirtualStickData()

        // The left stick is overridden with the yaw correction and the signed vertical steps; each
        // is 0 when not needed.
        val leftStickDataFinal =
            vstickDetectionDiff.copy(
                leftStickHorizontalPosition = if (isHeadingChanged) headingChange else 0,
                leftStickVerticalPosition = if (doUp || doDown) verticalChangeSteps else 0,
            )


        Timber.tag(TAG).i(
            "widthDiff=${detectionInfo.markerWidthDiff};adjCurrent=${detectionInfo.adjustPosition.name};down=${doDown};up=${doUp};reached=${reached};\n" +
                    "diffX=${detectionInfo.diffX};diffY=${detectionInfo.diffY};direction=${detectionInfo.moveDirection};\n" +
                    "lStick: h:${leftStickDataFinal.leftStickHorizontalPosition};v:${leftStickDataFinal.leftStickVerticalPosition}; rStick: h:${leftStickDataFinal.rightStickHorizontalPosition};v:${leftStickDataFinal.rightStickVerticalPosition}\n" +
                    "yaw=${heading};needChangeYaw=${isHeadingChanged}\n" +
                    "thrDiff=${thresholdV};thrChange=${vStickVerticalChange};"
        )


        // Marks the model as changing altitude whenever the drone climbs or descends in this
        // iteration.
        val adj = doDown || doUp


        // The distance from arucoDiff is multiplied by 100 for distanceCm, and the step count
        // comes from arucoDiff as well; the loop passes the step count to setSteps.
        val myArucoLandingModel = ArucoLandingModel(
            rtkModel = LandingRTKModel(
                targetHeadingRelativeDrone = detectionInfo.moveDirection ?: 0.0,
                distanceCm = (detectionInfo.moveDistance ?: 0f) * 100f,
                needChangeHeading = isHeadingChanged,
                movementConfig = MovementChangeValuesConfig(
                    pitchChange = detectionInfo.speed,
                    rollChange = detectionInfo.speed,
                    yawChange = headingChange.toFloat(),
                    throttleChange = vStickVerticalChange,
                ),
                virtualStickData = leftStickDataFinal
            ),
            adjustPosition = detectionInfo.adjustPosition,
            needChangeAltitude = adj,
            altitude = if (lastLoc3DValid) alt else null,
            time = System.currentTimeMillis(),
            heading = if (lastDroneHeadingValid) heading else null,
            detection = if (currentDetectionValid) currentDetection else null,
            steps = detectionInfo.moveSteps,
            diffX = detectionInfo.diffX,
            diffY = detectionInfo.diffY,
        )

        arucoModels.add(myArucoLandingModel)
        return myArucoLandingModel
    }

    /**
     * @param currentDetection Current Detection, marker received from the camera
     * @param originDetection Ideal Detection / Origin
     * @param reachedAccuracyPx Accuracy how much marker is "close" to the center point
     */
    private fun arucoDiff(
        currentDetection: DetectionRectWithInfo?,
        originDetection: DetectionRectWithInfo?,
        reachedAccuracyPx: Int = 30,
    ): DetectionDiffInfo {
        // When no detection or reference exists, only MARKER_NOT_VISIBLE is set and every other
        // field keeps its default.
        return if (currentDetection == null || originDetection == null) {
            // Marker not visible
            DetectionDiffInfo(
                adjustPosition = AdjustPosition.MARKER_NOT_VISIBLE,
            )
        } else {
            // Marker visible
            val markerWidthDiff =
                currentDetection.rect.width - originDetection.rect.width
            val markerHeightDiff =
                currentDetection.rect.height - originDetection.rect.height

            // Widens the position tolerance with altitude: the 0.6 reference gives 1×, 1.2 gives
            // 2×, 2.0 gives 3×, 3.0 gives 4×, and any other altitude gives 1×.
            val multiplier: Float = originDetection.altitude.let {
                if (abs(it - IDEAL_DETECTION_INFO_0_6_METERS.altitude) < 0.2f) {
                    1f
                } else if (abs(it - IDEAL_DETECTION_INFO_1_2_METERS.altitude) < 0.2f) {
                    2f
                } else if (abs(it - IDEAL_DETECTION_INFO_2_METERS.altitude) < 0.2f) {
                    3f
                } else if (abs(it - IDEAL_DETECTION_INFO_3_METERS.altitude) < 0.2f) {
                    4f
                } else {
                    1f
                }
            }

            // TODO: calculations use only p1, the other points of the rectangle are not taken into account
            val xDifference = currentDetection.rect.p1.x - originDetection.rect.p1.x
            val yDifference = currentDetection.rect.p1.y - originDetection.rect.p1.y
            // The tolerance in pixels is published through currentIdealDetectionAccuracyPx; for
            // example, at the 1.2 reference it is 2 × 30 = 60.
            val xYDifferenceMultiplied = multiplier * reachedAccuracyPx
            currentIdealDetectionAccuracyPx = xYDifferenceMultiplied.toInt()
            // With a 60 px tolerance, a 50 px x offset and a 10 px y offset count as ADJUSTED; the
            // position needs adjusting once either offset exceeds the tolerance.
            val doAdjust = if (abs(xDifference) > xYDifferenceMultiplied || abs(yDifference) > xYDifferenceMultiplied) {
                AdjustPosition.NEED_ADJUST
            } else AdjustPosition.ADJUSTED


            val frameWidth = originDetection.frameWidth
            val frameHeight = originDetection.frameHeight
            // Pixels per metre are taken from the reference altitude rather than the live one; for
            // example, 1440 / 2.0 = 720.
            val pixelsPerMeterAtOriginAltitudeW = frameWidth / originDetection.altitude
            val pixelsPerMeterAtOriginAltitudeH = frameHeight / originDetection.altitude

            val cmValue = 0.0254f

            // Worked example: xDifference 72 with 720 px/m gives 72 / (720 / 0.0254) × 100 =
            // 0.254.
            val xChangeCm = (xDifference / (pixelsPerMeterAtOriginAltitudeW / cmValue) * 100f)
            val yChangeCm =
                (yDifference / (pixelsPerMeterAtOriginAltitudeH / cmValue) * 100f)


            val direction = pixelDiffToHeading(Pair(xDifference.toDouble(), yDifference.toDouble()))
            // Combined offset magnitude; it is stored as moveDistance and multiplied by 100 where
            // centimetres are expected.
            val distance = sqrt((xChangeCm * xChangeCm) + (yChangeCm * yChangeCm))

            val stuck = with(PathExecutorUtil) { arucoModels.isStuckAtPoint() }

            if (stuck) {
                Timber.tag(TAG).i("stuck at point, increasing min speed")
            }

            // A stuck history raises the lowest speed from 0.03 to 0.1, so small offsets still
            // produce enough movement to get free.
            val speed =
                distance.linearConversion(
                    0f,
                    1f,
                    if (stuck) 0.1f else 0.03f,
                    0.15f
                )

            // Uses the unscaled reachedAccuracyPx: 6 steps only when both offsets are at least 60
            // px by default, otherwise 3.
            val moveSteps =
                if (
                    abs(xDifference) >= reachedAccuracyPx * 2
                    && abs(yDifference) >= reachedAccuracyPx * 2
                ) 6
                else 3

            // Its result is only logged and does not affect the returned values.
            val reachedPreviousPoint =
                with(PathExecutorUtil) {
                    arucoModels.isReachedPreviousPoint(
                        currentDirection = direction.toInt(),
                        currentDistanceCm = distance * 100
                    )
                }

            Timber.tag(TAG)
                .i("arucoDiff reachedPreviousPoint ${reachedPreviousPoint}; adjust = ${doAdjust.name}; ${direction}; $distance")


            // Arguments are positional, so their order must match the DetectionDiffInfo
            // constructor; isStuck is passed by name.
            DetectionDiffInfo(
                xDifference, yDifference,
                xChangeCm, yChangeCm,
                distance, doAdjust, direction, speed, pixelsPerMeterAtOriginAltitudeH, pixelsPerMeterAtOriginAltitudeW, moveSteps, markerWidthDiff, markerHeightDiff, isStuck = stuck
            )
        }
    }
}
