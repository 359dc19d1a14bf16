/*
 * Helpers for a marker-guided landing loop: they turn heading differences and marker corner
 * positions into signed yaw stick values, and a target angle and distance into pitch and roll
 * stick values. They also scan a history list of ArucoLandingModel entries, newest at the end, to
 * recover the last known detection, altitude or heading. Other helpers decide from that history
 * whether the drone is stuck, has reached the ideal marker size, is back at a previous point, or
 * may climb after losing the marker. The object keeps no state of its own; every check reads
 * fixed-size windows taken from the end of the list, and the time checks compare each entry's time
 * with System.currentTimeMillis.
 */
package com.dorsalix.icarus.core_sdk_architecture.land

import com.dorsalix.icarus.core_common.linearConversion
import com.dorsalix.icarus.core_common.turnModeBaseOnNextPoint
import com.dorsalix.icarus.core_models.local.VirtualStickData
import com.dorsalix.icarus.core_models.local.WaypointTurnMode
import com.dorsalix.icarus.core_models.local.detection.AdjustPosition
import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo
import com.dorsalix.icarus.core_sdk_architecture.land.aruco.ArucoLandingModel
import timber.log.Timber
import kotlin.math.abs
import kotlin.math.roundToInt

internal object PathExecutorUtil {
    private const val TAG = "ArucoPathExecutorUtil"
    /**
     * Maximum age in milliseconds of an entry accepted by arucoLastKnownDetection and
     * arucoLastKnownAltitude.
     */
    private const val DEFAULT_CHECK_LAST_KNOWN_DETECTION_TIME = 2_000L
    /**
     * Tolerance used both for detected width against ideal width and for offset drift in
     * isStuckAtPoint.
     */
    const val LAND_ACCURACY_PX = 30
    private const val DEFAULT_CHECK_STUCK_ITEMS_COUNT = 10
    private const val DEFAULT_HEADING_PRECISION_DEGREES = 5
    private const val DEFAULT_CHECK_REACHED_ITEMS_COUNT = 4

    /**
     * Returns null when the folded difference is below precisionDegrees, otherwise a signed yaw
     * whose sign comes from turnModeBaseOnNextPoint: positive for CLOCKWISE, negative otherwise.
     */
    fun headingChangeDegree(droneHeading: Float, takeOffHeading: Int, precisionDegrees: Int = DEFAULT_HEADING_PRECISION_DEGREES): Int? {
        val modeBaseOnNextPoint = droneHeading.turnModeBaseOnNextPoint(takeOffHeading.toFloat())
        // Folds the difference into 0..180: drone 350 and take-off 10 give abs(-340) % 360 = 340,
        // which becomes 360 - 340 = 20.
        val diff = (abs(takeOffHeading - droneHeading) % 360f).let { if (it > 180f) 360f - it else it }
        val yaw = (if (modeBaseOnNextPoint == WaypointTurnMode.CLOCKWISE) {
                diff
            } else {
                -diff
            }).linearConversion(0f, 360f, 1f, 20f)
        return if (abs(diff) >= precisionDegrees) {
            yaw.toInt()
        } else {
            null
        }
    }

    fun headingChangeDegreeByDetection(detectionRect: DetectionRect,
                                       prevYawStickChange: Int? = null,
                                       precisionDegrees: Int = DEFAULT_HEADING_PRECISION_DEGREES): Int {
        // diffY is the vertical skew of the marker's top edge; if p1 is not above p3 but p1 and p2
        // are level it is forced to 100, and otherwise the skew is multiplied by 5 to turn harder.
        val diffY = if (detectionRect.p1.y < detectionRect.p3.y) {
            detectionRect.p1.y - detectionRect.p2.y
        } else if (detectionRect.p1.y == detectionRect.p2.y) {
            100
        } else {
            (detectionRect.p1.y - detectionRect.p2.y) * 5
        }
        // A small skew still counts when the previous call already yawed: with diffY = 4 and
        // precision 5 the main test fails, but a non-zero prevYawStickChange still yields a yaw.
        val conditionRange = (-3..3).contains(diffY).not() && prevYawStickChange != null && prevYawStickChange != 0
        val conditionMain = abs(diffY) >= precisionDegrees
        val needChange = conditionMain || conditionRange
        // A positive skew turns counter-clockwise, so the yaw is negated; when no change is needed
        // the result is 0, not null.
        val turnMode = if (diffY > 0) WaypointTurnMode.COUNTER_CLOCKWISE else WaypointTurnMode.CLOCKWISE

        val yaw = abs(diffY).toFloat().linearConversion(
            0f, 100f, 4f, 50f) * (if (turnMode == WaypointTurnMode.CLOCKWISE) 1f else -1f)
        Timber.tag("PathExecutorUtil").d("diff=$diffY;yaw=$yaw;change=$needChange;condRange=$conditionRange;condMain=$conditionMain")

        return if (needChange) {
            yaw.toInt()
        } else {
            0
        }
    }

    /**
     * Values outside every range fall through to "↑"; this covers values below 1, above 314, and
     * fractions between ranges such as 29.5.
     */
    fun Float.directionSign(): String {
        return when(this.toDouble()) {
            in 1.0..29.0 -> "↑"
            in 30.0..44.0 -> "↗"
            in 45.0..89.0 -> "→"
            in 90.0..134.0 -> "↘"
            in 135.0..179.0 -> "↓"
            in 180.0..224.0 -> "↙"
            in 225.0..269.0 -> "←"
            in 270.0..314.0 -> "↖"
            else -> "↑"
        }
    }

    /**
     * When isStuck is true the speed cap rises from 8 to 15. Within each quadrant,
     * linearConversion moves speed from roll toward pitch: at 0 only roll is set, at 90 only
     * pitch. Boundary angles such as 90 match the earlier branch. Angles outside 0..360 leave both
     * values at 0.
     */
    fun virtualStickDataBaseOnAngle(angle: Double, distance: Float, isStuck: Boolean): VirtualStickData {
        val angleFloat: Float = angle.toFloat()
        val directionSign = angleFloat.directionSign()
        val maxMeter: Float = if (isStuck) 15f else 8f
        val speed = distance.linearConversion(0f, 1f, 1f, maxMeter).let { if (it > maxMeter) maxMeter else it }
        var pitch: Int = 0
        var roll: Int = 0
        // split the speed between pitch and roll by the quadrant of the angle
        when(angle) {
            in 0.0..90.0 -> {
                pitch = angleFloat.linearConversion(0f, 90f, 0f, speed).roundToInt()
                roll = angleFloat.linearConversion(0f, 90f, speed, 0f).roundToInt()
            }
            in 90.0..180.0 -> {
                pitch = angleFloat.linearConversion(90f, 180f, speed, 0f).roundToInt()
                roll = -angleFloat.linearConversion(90f, 180f, 0f, speed).roundToInt()
            }
            in 180.0..270.0 -> {
                pitch = -angleFloat.linearConversion(180f, 270f, 0f, speed).roundToInt()
                roll = -angleFloat.linearConversion(180f, 270f, speed, 0f).roundToInt()
            }
            in 270.0..360.0 -> {
                pitch = -angleFloat.linearConversion(270f, 360f, speed, 0f).roundToInt()
                roll = angleFloat.linearConversion(270f, 360f, 0f, speed).roundToInt()
            }
        }
        Timber.tag(TAG).d("virtualStickDataBaseOnAngle: $directionSign $angle ($pitch;$roll) $distance $speed")
        // Pitch and roll fill the third and fourth arguments; the first two are always 0.
        return VirtualStickData(0, 0, pitch, roll)
    }

    internal fun List<ArucoLandingModel>.arucoLastKnownDetection(
        timeIntervalMs: Long = DEFAULT_CHECK_LAST_KNOWN_DETECTION_TIME): DetectionRectWithInfo? {
        // Picks the newest entry that has a detection and is at most timeIntervalMs old; returns
        // null when none qualifies.
        val model = findLast {
            it.detection != null &&
                System.currentTimeMillis() - it.time <= timeIntervalMs
        }
        return model?.detection
    }

    internal fun List<ArucoLandingModel>.arucoLastKnownAltitude(
        timeIntervalMs: Long = DEFAULT_CHECK_LAST_KNOWN_DETECTION_TIME): Float? {
        val currentTimeMillis = System.currentTimeMillis()
        // startIndex is the entry just after the last one flagged needChangeAltitude; it stays
        // null when no entry is flagged or the flagged entry is last.
        val startIndex = indexOfLast { it.needChangeAltitude }.takeIf { it >= 0 && it < lastIndex }?.let { it + 1 }

        // With size 5 and the flag at index 3, startIndex is 4, the last index, so the last
        // altitude is returned without any age or null check.
        return if (startIndex != null && startIndex == lastIndex) {
            lastOrNull()?.altitude
        } else {
            // With the flag at index 2, only indices 3..4 are searched; entries must be strictly
            // younger than timeIntervalMs.
            val copyList = startIndex?.let { index -> subList(index, size) } ?: this
            copyList.findLast { item ->
                item.altitude != null &&
                        (currentTimeMillis - item.time < timeIntervalMs)
            }?.altitude
        }
    }

    internal fun List<ArucoLandingModel>.arucoLastKnownHeading(): Float? {
        // Same cut as the altitude lookup but keyed on rtkModel.needChangeHeading, with no special
        // case for the last entry and no age limit.
        val startIndex = indexOfLast { it.rtkModel.needChangeHeading }.takeIf { it >= 0 && it < lastIndex }?.let { it + 1 }
        return if (startIndex != null) {
            val copyList = subList(startIndex, size)
            copyList.findLast { item ->
                item.heading != null
            }?.heading
        } else {
            findLast { item ->
                item.heading != null
            }?.heading
        }
    }

    internal fun List<ArucoLandingModel>.canGoUpMarkerNotVisible(itemsCountToCheck: Int = 100): Boolean {
        val dataList = this
        // Any exception, such as a negative itemsCountToCheck making the start index exceed the
        // size, yields false.
        return runCatching {
            val copyList = dataList.subList(if (dataList.size >= itemsCountToCheck) {
                dataList.lastIndex - (itemsCountToCheck - 1)
            } else {
                0
            }, dataList.size)
            val lastNotVisible = copyList.takeLastWhile {
                it.adjustPosition == AdjustPosition.MARKER_NOT_VISIBLE
            }
            val lastVisibleIndex = copyList.indexOfLast {
                it.adjustPosition == AdjustPosition.NEED_ADJUST || it.adjustPosition == AdjustPosition.ADJUSTED
            }
            Timber.tag(TAG).d("lastNotVisible: ${lastNotVisible.size}; lastVisibleIndex: $lastVisibleIndex; canGoUp: ${lastNotVisible.size > 2 && lastVisibleIndex != -1}")
            // True when the window ends with at least three MARKER_NOT_VISIBLE entries and still
            // contains a NEED_ADJUST or ADJUSTED one, e.g. [ADJUSTED, NV, NV, NV].
            lastNotVisible.size > 2 && lastVisibleIndex != -1
        }.getOrElse { false }
    }

    /**
     * Requires each of the last itemsCountToCheck entries to be ADJUSTED, not waiting for a
     * heading change, and within LAND_ACCURACY_PX of the first ideal detection's width. An empty
     * idealDetections gives false; an itemsCountToCheck of 0 gives an empty window, and all on it
     * is true.
     */
    internal fun List<ArucoLandingModel>.arucoLastDetectionsReached(
                                   itemsCountToCheck: Int = DEFAULT_CHECK_REACHED_ITEMS_COUNT,
                                   idealDetections: List<DetectionRectWithInfo>): Boolean {
        if (size >= itemsCountToCheck) {
            val copyList = subList(lastIndex - (itemsCountToCheck - 1), size)
            return copyList.all { model ->
                val modelW = model.detection?.rect?.width
                val w = idealDetections.firstOrNull()?.rect?.width
                modelW != null &&
                    w != null &&
                    model.adjustPosition == AdjustPosition.ADJUSTED &&
                    model.rtkModel.needChangeHeading.not() &&
                    abs(modelW - w) < LAND_ACCURACY_PX
            }
        } else {
            return false
        }
    }

    /**
     * The reference is the newest entry, which is also inside the window. Because absolute offsets
     * are compared, diffX of 40 and -40 count as equal, and 40 against 55 differs by 15, below the
     * default 30. Every entry must be NEED_ADJUST with no pending heading change.
     */
    internal fun List<ArucoLandingModel>.isStuckAtPoint(
                       itemsCountToCheck: Int = DEFAULT_CHECK_STUCK_ITEMS_COUNT,
                       accuracyPx: Int = LAND_ACCURACY_PX): Boolean {
        if (size >= itemsCountToCheck) {
            val prev = lastOrNull()
            if (prev != null && size >= itemsCountToCheck) {
                val copyList = subList(lastIndex - (itemsCountToCheck - 1), size)
                return copyList.all { curr ->
                    val prevX = prev.diffX
                    val prevY = prev.diffY
                    val currX = curr.diffX
                    val currY = curr.diffY
                    curr.adjustPosition == AdjustPosition.NEED_ADJUST &&
                        curr.rtkModel.needChangeHeading.not() &&
                            currX != null &&
                            currY != null &&
                            prevX != null &&
                            prevY != null &&
                            abs(abs(prevX) - abs(currX)) < accuracyPx &&
                            abs(abs(prevY) - abs(currY)) < accuracyPx
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    internal fun List<ArucoLandingModel>.isReachedPreviousPoint(
                       itemsCountToCheck: Int = 2, currentDirection: Int, currentDistanceCm: Float): Boolean {
        if (size >= itemsCountToCheck) {
            val prev = lastOrNull()
            if (prev != null && size >= itemsCountToCheck) {
                val copyList = subList(lastIndex - (itemsCountToCheck - 1), size)
                return copyList.all { curr ->
                    // relative heading normalized to 0..360
                    val direction = (((curr.rtkModel.targetHeadingRelativeDrone - currentDirection)%360).let {
                        math -> ((math + 360)%360)
                    }).toDouble()
                    val distanceDiff = abs(curr.rtkModel.distanceCm - currentDistanceCm)

                    // Each of the last itemsCountToCheck entries must be NEED_ADJUST, have a
                    // relative direction above 20 and have a distance within 20 of
                    // currentDistanceCm.
                    curr.adjustPosition == AdjustPosition.NEED_ADJUST &&
                        direction > 20.0  &&
                        distanceDiff < 20
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }
}
