/*
 * Converts a mission's actions into the WPML action groups and actions written to a KMZ waypoint
 * file, and maps lens-index lists and finish actions between the app and template models. The
 * entry point toActionGroups drops unusable actions and decides whether one group or several are
 * needed. groupByActionGroups splits the list so that each interval-start or
 * adjacent-gimbal-rotate action sits alone in its own group. Each group then gets a trigger and a
 * start and end point, and its actions are built by toAction. toAction picks the actuator through
 * toActionActuator, fills a typed parameter with defaults for missing fields, and clamps payload
 * positions through safePPI.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.BaseMissionFinishAction
import com.dorsalix.icarus.core_models.local.mission.FinishAction
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Action as WpmlAction
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTrigger
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTriggerType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.AircraftPathMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.FocusType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalHeadingYawBase
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalRotateMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.PayloadLensIndex
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.SmartObliqueCycleMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.SmartObliquePoint

import kotlin.math.roundToInt

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Boolean XML fields are written as digits: true gives "1", false gives "0".
 */
internal fun Boolean.toXMLValue() = if (this) "1" else "0"

/** Parses an xml multi-valued PayloadLensIndex field, eg `<wpml:payloadLensIndex>zoom,wide</wpml:payloadLensIndex>`. */
internal fun XmlPullParser.readPayloadLensIndex(tag: String = "wpml:payloadLensIndex"): List<PayloadLensIndex>? {
    // Any exception thrown while reading or splitting yields null rather than propagating. A token
    // that matches no entry is dropped, so text with no recognised token gives an empty list, not
    // null.
    return runCatching {
        // Tokens and entry values are both trimmed and lowercased before comparing, so " Zoom"
        // matches the same entry as "zoom".
        readString(tag)?.split(",")?.mapNotNull { token ->
            PayloadLensIndex.entries.find { it.value.trim().lowercase() == token.trim().lowercase() }
        }
    }.getOrNull()
}

/**
 * The result is comma-joined with no spaces, in list order. A null list gives null, but an empty
 * list gives an empty string.
 */
internal fun List<PayloadLensIndex>?.singleLineString(): String? {
    return this?.joinToString(",") { it.value.trim().lowercase() }
}

/**
 * Only a null list skips the element. An empty list still passes an empty string to element.
 */
internal fun List<PayloadLensIndex>?.toXML(xmlSerializer: XmlSerializer, tag: String) =
    this?.singleLineString()?.let { xmlSerializer.element(tag, it) }

/**
 * Matching ignores case and surrounding spaces, and unknown names are dropped. If nothing is
 * recognised the result is null rather than an empty list, and toAction relies on this when it
 * sets useGlobalPayloadLensIndex.
 */
internal fun List<String>?.toPayloadLensIndex(): List<PayloadLensIndex>? =
    this?.mapNotNull { i -> PayloadLensIndex.entries.find { it.value.trim().equals(i.trim(), true) } }
        ?.takeIf { it.isNotEmpty() }

/**
 * Used by CAMERA_ZOOM_LEVEL when the mission gives no base focal length, so a 2x zoom level
 * becomes focal length 48.
 */
internal const val DEFAULT_ZOOM_BASE_FOCAL_LENGTH_MM = 24f

/** Maps a [BaseMissionFinishAction] onto the [FinishAction] used in a KMZ template. */
internal fun BaseMissionFinishAction.toTemplateFinishAction(): FinishAction = when (this) {
    // The when has no else, so adding a constant to either enum fails to compile until it is
    // mapped here and in toBaseFinishAction.
    BaseMissionFinishAction.GO_HOME -> FinishAction.GO_HOME
    BaseMissionFinishAction.AUTO_LAND -> FinishAction.AUTO_LAND
    BaseMissionFinishAction.GO_FIRST_WAYPOINT -> FinishAction.GO_TO_FIRST_WAYPOINT
    BaseMissionFinishAction.NO_ACTION -> FinishAction.NO_ACTION
}

/** Inverse of [toTemplateFinishAction]. */
internal fun FinishAction.toBaseFinishAction(): BaseMissionFinishAction = when (this) {
    // Round-tripping any of the four values through toTemplateFinishAction and back returns the
    // same value.
    FinishAction.GO_HOME -> BaseMissionFinishAction.GO_HOME
    FinishAction.AUTO_LAND -> BaseMissionFinishAction.AUTO_LAND
    FinishAction.GO_TO_FIRST_WAYPOINT -> BaseMissionFinishAction.GO_FIRST_WAYPOINT
    FinishAction.NO_ACTION -> BaseMissionFinishAction.NO_ACTION
}

/**
 * Null entries count as false. A stop-interval action is a marker that ends an interval shot at
 * its waypoint.
 */
internal fun List<MissionActionWithParam?>.hasStopIntervalActions() =
    any { it?.isStopIntervalAction() == true }

/**
 * Only interval-start actions count here; stop markers are checked separately by
 * hasStopIntervalActions.
 */
internal fun List<MissionActionWithParam?>.hasIntervalActions() =
    any { it?.isStartIntervalAction() == true }

internal fun List<MissionActionWithParam?>.hasAdjacentGimbalRotate() =
    any { it?.isAdjacentGimbalRotate() == true }

/**
 * A single action always stays in one group, even when it is an interval or gimbal-rotate action.
 * Two or more actions split only if at least one of them is one of those kinds.
 */
internal fun List<MissionActionWithParam>.willHaveMultipleActionGroups() =
    size > 1 && (hasIntervalActions() || hasAdjacentGimbalRotate())

/**
 * Groups are built in order. Each interval-start or adjacent-gimbal-rotate action gets a group of
 * its own, and a plain action joins the latest group unless that group holds one of those actions.
 * Example: [photo, interval, photo, gimbal, zoom, hover] gives {0:[photo], 1:[interval],
 * 2:[photo], 3:[gimbal], 4:[zoom, hover]}.
 */
private fun List<MissionActionWithParam?>.groupByActionGroups(): Map<Int, List<MissionActionWithParam>> {
    // groupId is always the next unused key, so groupId - 1 is the most recent group.
    var groupId = 0
    val actionsGroup = linkedMapOf<Int, List<MissionActionWithParam>>()
    // Stop markers are removed here. They only affect where an interval ends, through
    // indexOfNextStopInterval.
    filterNot { it?.isStopIntervalAction() == true }.filterNotNull().forEach {
        if (it.isStartIntervalAction().not() && !it.isAdjacentGimbalRotate()) {
            // The first plain action opens group 0. A leading special action goes through the else
            // branch instead.
            if (actionsGroup.isEmpty()) {
                actionsGroup[0] = listOf(it)
                groupId++
                return@forEach
            } else {
                // Checking only the first action is enough, because a special action is never
                // followed by others in its group.
                val firstOrNull = actionsGroup[groupId - 1]?.firstOrNull()
                val lastActionIsInterval = firstOrNull?.isStartIntervalAction() == true
                val lastActionIsGimbalRotate = firstOrNull?.isAdjacentGimbalRotate() == true

                if (lastActionIsInterval || lastActionIsGimbalRotate) {
                    actionsGroup[groupId] = listOf(it)
                    groupId++
                } else {
                    // Appends to the latest group, which the earlier check showed is made of plain
                    // actions.
                    actionsGroup[groupId - 1] =
                        (actionsGroup[groupId - 1] ?: emptyList()) + it
                }
            }
        } else {
            // Special actions always start a group of exactly one, whatever came before.
            actionsGroup[groupId] = listOf(it)
            groupId++
        }
    }
    // Keys run contiguously from 0 in insertion order. Callers use only the values, in that order.
    return actionsGroup
}

/**
 * Collects the index of every route waypoint that carries a stop marker, then returns the first
 * index at or after fromIndex. The waypoint at fromIndex itself counts. Example: stops at 2 and 7
 * give 7 for fromIndex 3 and null for fromIndex 8; a null route also gives null.
 */
private fun AutoflyMission.indexOfNextStopInterval(fromIndex: Int): Int? {
    val stopIntervalIndexes = mission.missionRoute?.mapIndexedNotNull { index, waypoint ->
        val hasStopIntervalActions = waypoint.actions?.filterNotNull()?.hasStopIntervalActions()
        index.takeIf { hasStopIntervalActions == true }
    } ?: emptyList()

    // The indexes come out ascending, so find returns the nearest stop at or after fromIndex.
    return stopIntervalIndexes.find { it >= fromIndex }
}

/**
 * Converts a mission point's actions into WPML action groups, numbering the groups from
 * [baseActionGroupId]. [pointIndex] is the point these actions are attached to.
 */
internal fun List<MissionActionWithParam?>?.toActionGroups(
    autoflyMission: AutoflyMission,
    baseActionGroupId: Int,
    pointIndex: Int,
): List<ActionGroup> {
    // Nulls, entries without an action type, and entries for which isWpmlAction is false are
    // dropped before any grouping.
    val actionsWithParams = this?.filterNotNull()
        ?.filter { it.action != null && it.isWpmlAction() } ?: emptyList()
    // Nothing to emit, or only an interval-stop marker.
    if (actionsWithParams.isEmpty() || (actionsWithParams.size == 1 && actionsWithParams.hasStopIntervalActions())) {
        // In the single-group path below, a stop marker that shares its point with other actions
        // stays in the list and is emitted as a stop-record action. The multi-group path drops it
        // in groupByActionGroups.
        return emptyList()
    }
    // Group ids start at baseActionGroupId and rise by one per group, so the next free id after
    // this call is baseActionGroupId plus the size of the result.
    var checkSum = baseActionGroupId
    val actionGroups = mutableListOf<ActionGroup>()
    if (actionsWithParams.willHaveMultipleActionGroups()) {
        // Groups are visited in insertion order, so ids follow the order of the actions. Within
        // each group, action ids restart at 0.
        actionsWithParams.groupByActionGroups().toMutableMap().forEach { actions ->
            actionGroups.add(
                if (actions.value.hasIntervalActions()) {
                    // A group holding an interval action contains only that action, so first() is
                    // the interval start.
                    val firstAction = actions.value.first()
                    // End the interval at the next stop-interval marker at or after this point,
                    // or at this point if there is none.
                    val endIndex = autoflyMission.indexOfNextStopInterval(pointIndex) ?: pointIndex
                    // The second and third arguments are the start and end points. Example: an
                    // interval at point 3 with the next stop marker at point 7 spans 3..7 and
                    // repeats every interval seconds or metres; the interval defaults to 2 when
                    // its parameter is missing.
                    ActionGroup(
                        checkSum++,
                        pointIndex,
                        endIndex,
                        actions = actions.value.mapIndexed { index, action ->
                            action.toAction(
                                autoflyMission.payloadPositionIndex,
                                autoflyMission.folderNameParam,
                                index,
                                autoflyMission.zoomBaseFocalLengthMm,
                            )
                        },
                        actionTrigger = ActionTrigger(
                            if (firstAction.isIntervalTimeAction()) ActionTriggerType.MULTIPLE_TIMING else ActionTriggerType.MULTIPLE_DISTANCE,
                            firstAction.takePhotoIntervalParam?.interval ?: 2f,
                        ),
                    )
                } else if (actions.value.hasAdjacentGimbalRotate()) {
                    // An adjacent gimbal rotate covers the span from this point to the next one.
                    ActionGroup(
                        checkSum++,
                        pointIndex,
                        pointIndex + 1,
                        actions = actions.value.mapIndexed { index, action ->
                            action.toAction(
                                autoflyMission.payloadPositionIndex,
                                autoflyMission.folderNameParam,
                                index,
                                autoflyMission.zoomBaseFocalLengthMm,
                            )
                        },
                        actionTrigger = ActionTrigger(ActionTriggerType.BETWEEN_ADJACENT_POINTS),
                    )
                } else {
                    // Plain actions run once, at this point only, with the default trigger.
                    ActionGroup(
                        checkSum++,
                        pointIndex,
                        pointIndex,
                        actions = actions.value.mapIndexed { index, action ->
                            action.toAction(
                                autoflyMission.payloadPositionIndex,
                                autoflyMission.folderNameParam,
                                index,
                                autoflyMission.zoomBaseFocalLengthMm,
                            )
                        },
                        actionTrigger = ActionTrigger(),
                    )
                },
            )
        }
    } else {
        // Here the list has exactly one action, or several plain actions that may include stop
        // markers. The result is always one group whose id is baseActionGroupId.
        return when {
            // Multiple groups were ruled out, so an interval action here is the only action in the
            // list.
            actionsWithParams.hasIntervalActions() -> {
                val firstAction = actionsWithParams.first()
                val endIndex = autoflyMission.indexOfNextStopInterval(pointIndex) ?: pointIndex
                listOf(
                    ActionGroup(
                        checkSum,
                        pointIndex,
                        endIndex,
                        actions = actionsWithParams.mapIndexed { index, action ->
                            action.toAction(
                                autoflyMission.payloadPositionIndex,
                                autoflyMission.folderNameParam,
                                index,
                                autoflyMission.zoomBaseFocalLengthMm,
                            )
                        },
                        actionTrigger = ActionTrigger(
                            if (firstAction.isIntervalTimeAction()) ActionTriggerType.MULTIPLE_TIMING else ActionTriggerType.MULTIPLE_DISTANCE,
                            firstAction.takePhotoIntervalParam?.interval ?: 2f,
                        ),
                    ),
                )
            }

            // As with intervals, this branch only sees a single gimbal-rotate action.
            actionsWithParams.hasAdjacentGimbalRotate() -> {
                listOf(
                    ActionGroup(
                        checkSum,
                        pointIndex,
                        pointIndex + 1,
                        actions = actionsWithParams.mapIndexed { index, action ->
                            action.toAction(
                                autoflyMission.payloadPositionIndex,
                                autoflyMission.folderNameParam,
                                index,
                                autoflyMission.zoomBaseFocalLengthMm,
                            )
                        },
                        actionTrigger = ActionTrigger(ActionTriggerType.BETWEEN_ADJACENT_POINTS),
                    ),
                )
            }

            else -> {
                // Any number of plain actions share a single group at this point, in their
                // original order.
                listOf(
                    ActionGroup(
                        checkSum,
                        pointIndex,
                        pointIndex,
                        actions = actionsWithParams.mapIndexed { index, action ->
                            action.toAction(
                                autoflyMission.payloadPositionIndex,
                                autoflyMission.folderNameParam,
                                index,
                                autoflyMission.zoomBaseFocalLengthMm,
                            )
                        },
                        actionTrigger = ActionTrigger(),
                    ),
                )
            }
        }
    }
    // Reached only from the multi-group path; the single-group path returns inside its when.
    return actionGroups.toList()
}

/**
 * The Nothing return type lets the thrown IllegalStateException stand in any when branch.
 */
private fun MissionActionWithParam.notWpmlAction(): Nothing =
    error("$action has no WPML actuator - filter it with isWpmlAction before KMZ conversion")

/**
 * Several action types share one actuator. Interval starts become TAKE_PHOTO, because their
 * repetition comes from the group trigger, not from the actuator. Yaw, pitch and rotate all become
 * GIMBAL_ROTATE.
 */
private fun MissionActionWithParam.toActionActuator(): ActionActuator = when (action) {
    // A null action falls back to TAKE_PHOTO, matching the null branch in toAction.
    null, Action.TAKE_PHOTO, Action.START_TIME_INTERVAL_SHOT, Action.START_DISTANCE_INTERVAL_SHOT -> ActionActuator.TAKE_PHOTO
    Action.TAKE_PHOTO_FIXED_ANGLE -> ActionActuator.TAKE_PHOTO_FIXED_ANGLE
    Action.START_RECORD -> ActionActuator.START_RECORD
    // The interval-stop marker is emitted with the stop-record actuator.
    Action.STOP_RECORD, Action.STOP_INTERVAL_SHOT -> ActionActuator.STOP_RECORD
    Action.AIRCRAFT_YAW -> ActionActuator.ROTATE_YAW
    Action.GIMBAL_YAW, Action.GIMBAL_PITCH, Action.GIMBAL_ROTATE -> ActionActuator.GIMBAL_ROTATE
    Action.GIMBAL_PITCH_EVENLY -> ActionActuator.GIMBAL_ROTATE_EVENLY
    // Both zoom actions are emitted through the WPML zoom actuator.
    Action.CAMERA_ZOOM, Action.CAMERA_ZOOM_LEVEL -> ActionActuator.ZOOM
    Action.CAMERA_FOCUS -> ActionActuator.FOCUS
    Action.CREATE_FOLDER -> ActionActuator.CUSTOM_DIR_NAME
    Action.HOVER -> ActionActuator.HOVER
    Action.START_SMART_OBLIQUE -> ActionActuator.START_SMART_OBLIQUE
    Action.STOP_SMART_OBLIQUE -> ActionActuator.STOP_SMART_OBLIQUE
    Action.SET_FOCUS_TYPE -> ActionActuator.FOCUS_TYPE
    Action.START_CONTINUOUS_SHOOTING -> ActionActuator.START_CONTINUOUS_SHOOTING
    Action.STOP_CONTINUOUS_SHOOTING -> ActionActuator.STOP_CONTINUOUS_SHOOTING
    Action.START_TIMELAPSE -> ActionActuator.START_TIMELAPSE
    Action.STOP_TIMELAPSE -> ActionActuator.STOP_TIMELAPSE
    // Exposure compensation has no WPML actuator.
    Action.EXPOSURE_COMPENSATION -> notWpmlAction()
}

/**
 * [zoomBaseFocalLengthMm] is the base focal length used to convert a
 * [Action.CAMERA_ZOOM_LEVEL] ratio into WPML's integer `zoom` actuator value;
 * [DEFAULT_ZOOM_BASE_FOCAL_LENGTH_MM] is used when it is null.
 */
internal fun MissionActionWithParam.toAction(
    defaultPPI: Int = 0,
    folderName: String = DateUtil.getCurrentDateWithTimeFormatted(),
    actionId: Int,
    zoomBaseFocalLengthMm: Float? = null,
): WpmlAction {
    // Every branch sets id to actionId and the actuator from toActionActuator, then builds a
    // parameter type matched to the action. Missing parameter objects fall back to fixed defaults.
    // The folderName default is only computed when a call omits it, and only CREATE_FOLDER reads
    // it.
    return when (action) {
        // useGlobalPayloadLensIndex is true when no lens name was recognised or the flag is set.
        // Example: payloadLensIndex ["foo"] maps to null, so the global lens setting is used.
        null, Action.TAKE_PHOTO -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.TakePhotoParam(
                payloadPositionIndex = takePhotoParam?.payloadPositionIndex.safePPI(defaultPPI),
                fileSuffix = takePhotoParam?.fileSuffix,
                payloadLensIndex = takePhotoParam?.payloadLensIndex.toPayloadLensIndex(),
                useGlobalPayloadLensIndex = takePhotoParam?.payloadLensIndex.toPayloadLensIndex().isNullOrEmpty() ||
                    takePhotoParam?.useGlobalPayloadLensIndex == true,
            ),
        )

        // When there are no oriented-photo parameters, the fallback uses defaultPPI as given,
        // without the 0..2 check that safePPI applies.
        Action.TAKE_PHOTO_FIXED_ANGLE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = takeOrientedPhotoParams?.toWPMZModel(defaultPPI)
                ?: ActionActuatorParam.TakeOrientedPhotoParam(payloadPositionIndex = defaultPPI),
        )

        // Interval starts take their parameters from takePhotoIntervalParam. Timing, distance and
        // end point are set by toActionGroups through the trigger.
        Action.START_TIME_INTERVAL_SHOT, Action.START_DISTANCE_INTERVAL_SHOT -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.TakePhotoParam(
                payloadPositionIndex = takePhotoIntervalParam?.payloadPositionIndex.safePPI(defaultPPI),
                fileSuffix = takePhotoIntervalParam?.fileSuffix,
                payloadLensIndex = takePhotoIntervalParam?.payloadLensIndex.toPayloadLensIndex(),
                useGlobalPayloadLensIndex = takePhotoIntervalParam?.payloadLensIndex.toPayloadLensIndex().isNullOrEmpty() ||
                    takePhotoIntervalParam?.useGlobalPayloadLensIndex == true,
            ),
        )

        // Recording reads the same takePhotoParam fields as TAKE_PHOTO.
        Action.START_RECORD -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StartRecordParam(
                payloadPositionIndex = takePhotoParam?.payloadPositionIndex.safePPI(defaultPPI),
                fileSuffix = takePhotoParam?.fileSuffix,
                payloadLensIndex = takePhotoParam?.payloadLensIndex.toPayloadLensIndex(),
                useGlobalPayloadLensIndex = takePhotoParam?.payloadLensIndex.toPayloadLensIndex().isNullOrEmpty() ||
                    takePhotoParam?.useGlobalPayloadLensIndex == true,
            ),
        )

        // Both stops read stopTimelapseOrContinuousParam and carry no global-lens flag.
        Action.STOP_RECORD, Action.STOP_INTERVAL_SHOT -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StopRecordParam(
                payloadPositionIndex = stopTimelapseOrContinuousParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                payloadLensIndex = stopTimelapseOrContinuousParam?.payloadLensIndex.toPayloadLensIndex(),
            ),
        )

        // Heading defaults to 0. The path mode is matched ignoring case and spaces, and falls back
        // to CLOCKWISE when missing or unrecognised.
        Action.AIRCRAFT_YAW -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.RotateYawParam(
                aircraftHeading = aircraftYawParam?.yaw?.toFloat() ?: 0f,
                aircraftPathMode = AircraftPathMode.entries.find {
                    it.value.trim().lowercase() == aircraftYawParam?.path?.trim()?.lowercase()
                } ?: AircraftPathMode.CLOCKWISE,
            ),
        )

        Action.GIMBAL_YAW -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.GimbalRotateParam(
                payloadPositionIndex = gimbalYawOrPitchParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                gimbalYawRotateEnable = true,
                gimbalYawRotateAngle = gimbalYawOrPitchParam?.yaw?.toFloat() ?: 0f,
            ),
        )

        // Pitch takes its angle from the same yaw field of gimbalYawOrPitchParam that GIMBAL_YAW
        // uses, and only the pitch axis is enabled.
        Action.GIMBAL_PITCH -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.GimbalRotateParam(
                payloadPositionIndex = gimbalYawOrPitchParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                gimbalPitchRotateEnable = true,
                gimbalPitchRotateAngle = gimbalYawOrPitchParam?.yaw?.toFloat() ?: 0f,
            ),
        )

        // Each axis, and the rotate time, is enabled only when its value is present. An absent
        // axis is sent disabled with angle 0, and an absent time is sent disabled with 2.
        Action.GIMBAL_ROTATE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.GimbalRotateParam(
                payloadPositionIndex = gimbalRotateParsedParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                gimbalRotateMode = gimbalRotateParsedParam?.type?.trim()?.lowercase()?.let { type ->
                    GimbalRotateMode.entries.find {
                        // This is a substring match: the first entry, in declaration order, whose
                        // value contains the given type wins. The other enum lookups here need an
                        // exact match.
                        it.value.trim().lowercase().contains(type)
                    }
                } ?: GimbalRotateMode.ABSOLUTE_ANGLE,
                gimbalHeadingYawBase = gimbalRotateParsedParam?.headingYawBase?.trim()?.lowercase()
                    ?.let { mode ->
                        GimbalHeadingYawBase.entries.find {
                            // An unrecognised or missing heading base falls back to NORTH.
                            it.value.trim().lowercase() == mode
                        }
                    } ?: GimbalHeadingYawBase.NORTH,
                gimbalPitchRotateEnable = gimbalRotateParsedParam?.pitch != null,
                gimbalPitchRotateAngle = gimbalRotateParsedParam?.pitch ?: 0f,
                gimbalRollRotateEnable = gimbalRotateParsedParam?.roll != null,
                gimbalRollRotateAngle = gimbalRotateParsedParam?.roll ?: 0f,
                gimbalYawRotateEnable = gimbalRotateParsedParam?.yaw != null,
                gimbalYawRotateAngle = gimbalRotateParsedParam?.yaw ?: 0f,
                gimbalRotateTimeEnable = gimbalRotateParsedParam?.rotateTime != null,
                gimbalRotateTime = gimbalRotateParsedParam?.rotateTime?.toFloat() ?: 2f,
            ),
        )

        // An even rotation carries only a pitch angle, which defaults to 0.
        Action.GIMBAL_PITCH_EVENLY -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.GimbalRotateEvenlyParam(
                payloadPositionIndex = gimbalPitchEvenlyParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                gimbalPitchRotateAngle = gimbalPitchEvenlyParam?.pitch?.toFloat() ?: 0f,
            ),
        )

        // A fractional focal length is truncated by toInt, not rounded as in CAMERA_ZOOM_LEVEL,
        // and a missing value becomes 1.
        Action.CAMERA_ZOOM -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.ZoomParam(
                payloadPositionIndex = zoomParam?.payloadPositionIndex.safePPI(defaultPPI),
                focalLength = zoomParam?.focalLength?.toInt() ?: 1,
            ),
        )

        Action.CAMERA_ZOOM_LEVEL -> {
            // Example: zoom level 1.6 with the 24 mm default gives 38.4, which rounds to 38. A
            // missing level gives 24, and 0.01 gives 0, which is raised to 1.
            val baseFocalLength = zoomBaseFocalLengthMm ?: DEFAULT_ZOOM_BASE_FOCAL_LENGTH_MM
            WpmlAction(
                id = actionId,
                actuatorFunc = toActionActuator(),
                actuatorFuncParam = ActionActuatorParam.ZoomParam(
                    payloadPositionIndex = zoomLevelParam?.payloadPositionIndex.safePPI(defaultPPI),
                    // Convert the zoom ratio (e.g. 1.6x) into an integer focal length relative
                    // to the base focal length.
                    focalLength = ((zoomLevelParam?.zoomLevel ?: 1f) * baseFocalLength)
                        .roundToInt()
                        .coerceAtLeast(1),
                ),
            )
        }

        // Defaults are a point focus at the frame centre (0.5, 0.5) that is not infinite. The
        // region width and height pass through even when null.
        Action.CAMERA_FOCUS -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.FocusParam(
                payloadPositionIndex = focusParams?.payloadPositionIndex.safePPI(defaultPPI),
                isPointFocus = focusParams?.isPointFocus ?: true,
                isInfiniteFocus = focusParams?.isInfiniteFocus ?: false,
                focusX = focusParams?.focusX ?: .5f,
                focusY = focusParams?.focusY ?: .5f,
                focusRegionWidth = focusParams?.focusAreaWidth,
                focusRegionHeight = focusParams?.focusAreaHeight,
            ),
        )

        // The action's own folder name wins. Otherwise the folderName argument is used, which is
        // the mission's folderNameParam when called from toActionGroups.
        Action.CREATE_FOLDER -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.CustomDirNameParam(
                payloadPositionIndex = folderParam?.payloadPositionIndex.safePPI(defaultPPI),
                directoryName = folderParam?.folderName ?: folderName,
            ),
        )

        // A missing or zero hover time becomes 3; other values, including negatives, pass through.
        // Example: 0 gives 3, and 5 gives 5.
        Action.HOVER -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.HoverParam(
                hoverTime = parsedParamFloat?.takeIf { it != 0f } ?: 3f,
            ),
        )

        // The cycle mode has no fallback and stays null when unrecognised. The oblique point
        // fields are copied as they are, nulls included.
        Action.START_SMART_OBLIQUE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StartSmartObliqueParam(
                payloadPositionIndex = smartObliqueParam?.payloadPositionIndex.safePPI(defaultPPI),
                smartObliqueCycleMode = smartObliqueParam?.cycleMode?.trim()?.lowercase()?.let { mode ->
                    SmartObliqueCycleMode.entries.find {
                        it.value.trim().lowercase() == mode
                    }
                },
                smartObliquePoint = SmartObliquePoint(
                    smartObliqueRunningTime = smartObliqueParam?.smartObliqueRunningTime,
                    smartObliqueStayTime = smartObliqueParam?.smartObliqueStayTime,
                    smartObliqueEulerPitch = smartObliqueParam?.smartObliqueEulerPitch,
                    smartObliqueEulerRoll = smartObliqueParam?.smartObliqueEulerRoll,
                    smartObliqueEulerYaw = smartObliqueParam?.smartObliqueEulerYaw,
                ),
            ),
        )

        // The payload position is parsed from stringParam. Text that is not a number falls back to
        // defaultPPI.
        Action.STOP_SMART_OBLIQUE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StopSmartObliqueParam(
                payloadPositionIndex = stringParam?.toIntOrNull().safePPI(defaultPPI),
            ),
        )

        // An unrecognised or missing focus type falls back to MANUAL.
        Action.SET_FOCUS_TYPE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.FocusTypeParam(
                payloadPositionIndex = focusTypeParam?.payloadPositionIndex.safePPI(defaultPPI),
                focusType = focusTypeParam?.focusType?.trim()?.lowercase()?.let { type ->
                    FocusType.entries.find {
                        it.value.trim().lowercase() == type
                    }
                } ?: FocusType.MANUAL,
            ),
        )

        // useGlobalPayloadLensIndex follows the same rule as for photos: it is true when no lens
        // is recognised or the flag is set.
        Action.START_CONTINUOUS_SHOOTING -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StartContinuousShootingParam(
                payloadPositionIndex = startContinuousShootingParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                useGlobalPayloadLensIndex = startContinuousShootingParam?.payloadLensIndex.toPayloadLensIndex().isNullOrEmpty() ||
                    startContinuousShootingParam?.useGlobalPayloadLensIndex == true,
                payloadLensIndex = startContinuousShootingParam?.payloadLensIndex.toPayloadLensIndex(),
            ),
        )

        Action.STOP_CONTINUOUS_SHOOTING -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StopContinuousShootingParam(
                payloadPositionIndex = stopTimelapseOrContinuousParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                payloadLensIndex = stopTimelapseOrContinuousParam?.payloadLensIndex.toPayloadLensIndex(),
            ),
        )

        // minShootInterval defaults to 0.0 when missing.
        Action.START_TIMELAPSE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StartTimelapseParam(
                payloadPositionIndex = startTimelapseParam?.payloadPositionIndex.safePPI(defaultPPI),
                payloadLensIndex = startTimelapseParam?.payloadLensIndex.toPayloadLensIndex(),
                useGlobalPayloadLensIndex = startTimelapseParam?.payloadLensIndex.toPayloadLensIndex().isNullOrEmpty() ||
                    startTimelapseParam?.useGlobalPayloadLensIndex == true,
                minShootInterval = startTimelapseParam?.minShootInterval ?: 0.0,
            ),
        )

        Action.STOP_TIMELAPSE -> WpmlAction(
            id = actionId,
            actuatorFunc = toActionActuator(),
            actuatorFuncParam = ActionActuatorParam.StopTimelapseParam(
                payloadPositionIndex = stopTimelapseOrContinuousParam?.payloadPositionIndex.safePPI(
                    defaultPPI,
                ),
                payloadLensIndex = stopTimelapseOrContinuousParam?.payloadLensIndex.toPayloadLensIndex(),
            ),
        )

        // Throws if this action reaches conversion, so callers filter with isWpmlAction first.
        Action.EXPOSURE_COMPENSATION -> notWpmlAction()
    }
}

/**
 * Builds the ungrouped start actions, with ids running from 0 over the filtered list. It uses
 * payload position 0 and the default folder name, and a null list gives null. Entries whose action
 * is null are not filtered and become TAKE_PHOTO.
 */
internal fun List<MissionActionWithParam>?.toStartActions(zoomBaseFocalLengthMm: Float? = null): List<WpmlAction>? {
    return this?.filter { it.isWpmlAction() }?.mapIndexed { index, action ->
        action.toAction(actionId = index, zoomBaseFocalLengthMm = zoomBaseFocalLengthMm)
    }
}

/**
 * A null index uses defaultPPI. Any value outside 0..2, including an out-of-range default, becomes
 * 0 rather than the default. Example: null with default 1 gives 1, 5 gives 0, and null with
 * default 4 gives 0.
 */
internal fun Int?.safePPI(defaultPPI: Int) =
    (this ?: defaultPPI).takeIf { it in 0..2 }
        ?: 0
