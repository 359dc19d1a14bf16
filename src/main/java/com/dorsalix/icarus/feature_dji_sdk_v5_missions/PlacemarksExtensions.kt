/*
 * Converts parsed wayline placemarks, paired by index with the template's placemarks, into lists
 * of REST MissionPoint objects. toMissionRoute flattens each placemark's action groups into one
 * action list and inserts a STOP_INTERVAL_SHOT action at the placemark where a timing or distance
 * interval group ends. toMissionRouteDTO keeps the groups as DTOs and carries heading, turn and
 * global-setting flags instead. Both rely on placemarkAtIndex, which returns null when the index
 * is out of range so that template-derived values fall back to defaults. Each action is turned
 * into an action code by toMissionAction and a positional, semicolon-separated parameter string by
 * toMissionActionParam.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Action as ActionModel
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.CUSTOM_DIR_NAME
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.FOCUS
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.FOCUS_TYPE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.GIMBAL_ROTATE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.GIMBAL_ROTATE_EVENLY
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.HOVER
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.ROTATE_YAW
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.START_CONTINUOUS_SHOOTING
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.START_RECORD
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.START_SMART_OBLIQUE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.START_TIMELAPSE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.STOP_CONTINUOUS_SHOOTING
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.STOP_RECORD
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.STOP_SMART_OBLIQUE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.STOP_TIMELAPSE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.TAKE_PHOTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.TAKE_PHOTO_FIXED_ANGLE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator.ZOOM
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.CustomDirNameParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.FocusParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.FocusTypeParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.GimbalRotateEvenlyParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.GimbalRotateParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.HoverParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.RotateYawParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StartContinuousShootingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StartRecordParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StartSmartObliqueParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StartTimelapseParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StopContinuousShootingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StopRecordParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StopSmartObliqueParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.StopTimelapseParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.TakeOrientedPhotoParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.TakePhotoParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam.ZoomParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTrigger
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTriggerType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTriggerType.MULTIPLE_DISTANCE
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionTriggerType.MULTIPLE_TIMING
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalRotateMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.StartActionsGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toActionGroupDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointGimbalHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointHeadingParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointTurnParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.Template
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.TemplatePlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.WaylineFolder
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.WaylinePlacemark

import timber.log.Timber

/**
 * Only MULTIPLE_TIMING and MULTIPLE_DISTANCE triggers count as interval groups; these are the same
 * two trigger types for which toMissionAction turns TAKE_PHOTO into a START_*_INTERVAL_SHOT
 * action.
 */
fun ActionGroup.hasIntervalActions(): Boolean {
    return (this.actionTrigger.actionTriggerType == ActionTriggerType.MULTIPLE_TIMING
            || this.actionTrigger.actionTriggerType == ActionTriggerType.MULTIPLE_DISTANCE)
}

/**
 * This method extracts from list of action groups stop actions in hash table. Key is index of WaylinePlacemark
 * where the interval action group ends and value is STOP_INTERVAL_SHOT action
 */
fun List<ActionGroup>.stopActions(): Map<Int, MissionActionWithParam> {
    // Keyed by actionGroupEndIndex, so there is at most one stop action per placemark index; if
    // two interval groups end at the same index the later write replaces an identical value.
    // Example: interval groups ending at 3 and 7 give {3: STOP, 7: STOP}, and non-interval groups
    // add nothing.
    val map = mutableMapOf<Int, MissionActionWithParam>()
    forEach {
        if(it.hasIntervalActions()) {
            map[it.actionGroupEndIndex] = MissionActionWithParam(action = Action.STOP_INTERVAL_SHOT)
        }
    }
    return map
}

/**
 * Any exception thrown during conversion is caught below and turned into an empty list, so a
 * caller sees the same result for an empty folder and for a failed conversion.
 */
fun WaylineFolder.toMissionRoute(template: Template): List<MissionPoint> = try {
        // Groups from every placemark are gathered first, because a group's end index can point at
        // a later placemark than the one that holds the group.
        val groups = mutableListOf<ActionGroup>()
        placemarks.forEach {
            groups.addAll(it.actionGroup)
        }
        // The map's keys are placemark positions, and they are matched against the mapIndexed
        // index below, so they must count placemarks in the same order as this list.
        val intervalStopActions = groups.stopActions()

        placemarks.mapIndexed { index, placemark ->
            val latitude = placemark.point.coordinates.latitude
            val longitude = placemark.point.coordinates.longitude
            val speed = placemark.waypointSpeed
            // Gimbal pitch comes only from the template placemark at the same index and becomes 0
            // when that placemark is missing.
            val gimbalPitchAngle = template.placemarkAtIndex(index)?.gimbalPitchAngle?.toFloat() ?: 0.0f
            val heightWPML = placemark.executeHeight.toFloat()
            // Left null when the template has no placemark at this index; it is passed on as
            // altitudeEGM.
            val heightElevation = template.placemarkAtIndex(index)?.height?.toFloat()
            // altitudeWGS prefers the template's ellipsoid height and falls back to the wayline
            // execute height, so it is never null.
            val height = template.placemarkAtIndex(index)?.ellipsoidHeight?.toFloat() ?: heightWPML // ellipsoid
            val yaw = placemark.waypointHeadingParam.heading.toFloat()
            val actions = if(placemark.actionGroup.isNotEmpty()) {
                val actions = mutableListOf<MissionActionWithParam>()
                // The flag is reset for each placemark, so each point gets at most one stop
                // action, even when it holds several action groups.
                var stopActionAdded = false
                // ActionGroups are combined to one list of actions; the interval stop action is added once, before the first group's actions
                placemark.actionGroup.forEach { actionGroup ->
                    val actionsArray = mutableListOf<MissionActionWithParam>()
                    // The stop action goes before the first group's actions. Example: placemark 3
                    // with groups A and B, where an interval ends at 3, yields
                    // [STOP_INTERVAL_SHOT, A's actions..., B's actions...]. If a new interval
                    // starts here, its start therefore comes after the stop of the old one.
                    if(!stopActionAdded) {
                        intervalStopActions[index]?.let {
                            actionsArray.add(it)
                        }
                        stopActionAdded = true
                    }
                    actionsArray.addAll(
                        actionGroup.actions.map {
                            // Each action is mapped with its own group's trigger, which decides
                            // both the action code and whether the trigger parameter is prepended
                            // to a photo parameter string.
                            it.toMissionActionWithParam(
                                actionGroup.actionTrigger
                            )
                        }.filter {
                            it.action != null
                        }
                    )
                    actions.addAll(actionsArray)
                }
                actions
            } else {
                // A placemark with no action groups still receives the stop action when an
                // interval ends at its index; otherwise its list is empty.
                intervalStopActions[index]?.let { listOf(it) } ?: listOf()
            }

            MissionPoint(
                altitude = heightWPML,
                altitudeWGS = height,
                altitudeEGM = heightElevation,
                latitude = latitude,
                longitude = longitude,
                speed = speed,
                pitch = gimbalPitchAngle,
                heading = yaw,
                actions = actions.toMutableList()
            )
        }
    }
    catch (e: Exception) {
        // The error is logged under the "KMZParser" tag, and the stack trace is also printed
        // before the empty list is returned.
        Timber.tag("KMZParser").e("Error at toMissionRoute: ${e.message}")
        e.printStackTrace()
        listOf()
    }


/**
 * Returns null for a negative index or one past the end, so callers can use ?. chains with
 * defaults. The cast requires every element of folder.placemarks to be a TemplatePlacemark; any
 * other element makes it throw.
 */
private fun Template.placemarkAtIndex(index: Int): TemplatePlacemark? {
    return if(index < 0 || index >= this.folder.placemarks.size) {
        null
    } else {
        this.folder.placemarks[index] as TemplatePlacemark
    }
}

/**
 * Both the action code and the parameter depend on the trigger, so the same photo action maps
 * differently inside an interval group than inside a single-shot group.
 */
fun ActionModel.toMissionActionWithParam(trigger: ActionTrigger): MissionActionWithParam = MissionActionWithParam(
    action = toMissionAction(trigger.actionTriggerType),
    param = actuatorFuncParam.toMissionActionParam(trigger)
)

/**
 * Uses a default-constructed ActionTrigger instead of a group trigger, so the results depend on
 * that default trigger type; it returns null when actions is null.
 */
fun StartActionsGroup.toActionsDTO(): List<MissionActionWithParam>? = actions?.map { it.toMissionActionWithParam(ActionTrigger()) }

/**
 * Only TAKE_PHOTO depends on the trigger type. Example: TAKE_PHOTO under MULTIPLE_DISTANCE maps to
 * START_DISTANCE_INTERVAL_SHOT, while under any other trigger type it maps to plain TAKE_PHOTO.
 * Every other actuator maps to one fixed action.
 */
fun ActionModel.toMissionAction(triggerType: ActionTriggerType): Action = when(actuatorFunc) {
    TAKE_PHOTO -> when(triggerType) {
        MULTIPLE_TIMING -> com.dorsalix.icarus.core_models.rest.Action.START_TIME_INTERVAL_SHOT
        MULTIPLE_DISTANCE -> com.dorsalix.icarus.core_models.rest.Action.START_DISTANCE_INTERVAL_SHOT
        else -> com.dorsalix.icarus.core_models.rest.Action.TAKE_PHOTO
    }
    TAKE_PHOTO_FIXED_ANGLE -> com.dorsalix.icarus.core_models.rest.Action.TAKE_PHOTO_FIXED_ANGLE
    START_RECORD -> com.dorsalix.icarus.core_models.rest.Action.START_RECORD
    STOP_RECORD -> com.dorsalix.icarus.core_models.rest.Action.STOP_RECORD
    FOCUS -> com.dorsalix.icarus.core_models.rest.Action.CAMERA_FOCUS
    ZOOM -> com.dorsalix.icarus.core_models.rest.Action.CAMERA_ZOOM
    CUSTOM_DIR_NAME -> com.dorsalix.icarus.core_models.rest.Action.CREATE_FOLDER
    GIMBAL_ROTATE -> com.dorsalix.icarus.core_models.rest.Action.GIMBAL_ROTATE
    GIMBAL_ROTATE_EVENLY -> com.dorsalix.icarus.core_models.rest.Action.GIMBAL_PITCH_EVENLY
    ROTATE_YAW -> com.dorsalix.icarus.core_models.rest.Action.AIRCRAFT_YAW
    HOVER -> com.dorsalix.icarus.core_models.rest.Action.HOVER
    FOCUS_TYPE -> com.dorsalix.icarus.core_models.rest.Action.SET_FOCUS_TYPE
    START_SMART_OBLIQUE -> com.dorsalix.icarus.core_models.rest.Action.START_SMART_OBLIQUE
    STOP_SMART_OBLIQUE -> com.dorsalix.icarus.core_models.rest.Action.STOP_SMART_OBLIQUE
    START_CONTINUOUS_SHOOTING -> com.dorsalix.icarus.core_models.rest.Action.START_CONTINUOUS_SHOOTING
    STOP_CONTINUOUS_SHOOTING -> com.dorsalix.icarus.core_models.rest.Action.STOP_CONTINUOUS_SHOOTING
    START_TIMELAPSE -> com.dorsalix.icarus.core_models.rest.Action.START_TIMELAPSE
    STOP_TIMELAPSE -> com.dorsalix.icarus.core_models.rest.Action.STOP_TIMELAPSE
}

/**
 * Most parameters become semicolon-joined strings whose meaning rests only on field position, so
 * adding, removing or reordering a slot changes how every later value is read. Booleans are
 * written as 1 or 0, and many nullable fields are written as 0 or an empty string so the slot is
 * kept. HoverParam and StopSmartObliqueParam return their raw value, not a string. Example for
 * FocusParam with point focus on and infinite focus off: the string starts "1;0;".
 */
fun ActionActuatorParam.toMissionActionParam(trigger: ActionTrigger): Any = when(this) {
    is CustomDirNameParam -> "$directoryName;$payloadPositionIndex"
    is FocusParam -> "${if(isPointFocus) 1 else 0};${if(isInfiniteFocus) 1 else 0};$focusX;$focusY;${focusRegionWidth ?: 0f};${focusRegionHeight ?: 0f};$payloadPositionIndex"
    is GimbalRotateEvenlyParam -> "$gimbalPitchRotateAngle;$payloadPositionIndex"
    is GimbalRotateParam -> {
        // Only ABSOLUTE_ANGLE gives "absolute"; every other mode is written as "relative".
        val gimbalRotateMode = if(gimbalRotateMode == GimbalRotateMode.ABSOLUTE_ANGLE) "absolute" else "relative"
        // When the rotate time is disabled, its slot stays but is left empty, so the string
        // contains ";;" at that position and later fields keep their places.
        val gimbalRotateTime = if(gimbalRotateTimeEnable) gimbalRotateTime else ""
        "$gimbalRotateMode;" +
        "${if(gimbalPitchRotateEnable) 1 else 0};$gimbalPitchRotateAngle;" +
        "${if(gimbalRollRotateEnable) 1 else 0};$gimbalRollRotateAngle;" +
        "${if(gimbalYawRotateEnable) 1 else 0};$gimbalYawRotateAngle;$gimbalRotateTime;" +
        "${gimbalHeadingYawBase.value};" +
        "$payloadPositionIndex"
    }
    is HoverParam -> hoverTime
    is RotateYawParam -> "$aircraftHeading;${aircraftPathMode.value}"
    is StartRecordParam -> {
        // The lens index list is flattened by singleLineString and always goes in the last slot,
        // after the flag that says whether the global lens index is used.
        val lensIndexes = payloadLensIndex.singleLineString()
        "$payloadPositionIndex;${fileSuffix ?: ""};${if(useGlobalPayloadLensIndex) 1 else 0};$lensIndexes"
    }
    is StopRecordParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        "$payloadPositionIndex;$lensIndexes"
    }
    is TakeOrientedPhotoParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        "${aircraftHeading ?: 0f};" +
        "${gimbalYawRotateAngle ?: 0f};" +
        "${gimbalPitchRotateAngle ?: 0f};" +
        "${gimbalRollRotateAngle ?: 0f};" +
        "${focusX ?: 0f};" +
        "${focusY ?: 0f};" +
        "${focusRegionWidth ?: 0f};" +
        "${focusRegionHeight ?: 0f};" +
        "${focalLength ?: 0f};" +
        "$payloadPositionIndex;" +
        "${if(useGlobalPayloadLensIndex) 1 else 0};" +
        "${gimbalPort ?: 0};" +
        "${orientedCameraType ?: 0};" +
        "$orientedPhotoMode;" +
        "${afPosition ?: 0};" +
        lensIndexes
    }
    is TakePhotoParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        // The base photo string is payload index, file suffix (empty when null), global-lens flag
        // and lens indexes. Example: index 0, no suffix, global flag true gives "0;;1;<lens>".
        val photoParams = "$payloadPositionIndex;${fileSuffix ?: ""};${if(useGlobalPayloadLensIndex) 1 else 0};$lensIndexes"
        when(trigger.actionTriggerType) {
            // For interval triggers the trigger parameter is added as the first slot, giving
            // "<param>;0;;1;<lens>" in the example above; a null trigger parameter leaves that
            // slot empty.
            MULTIPLE_TIMING, MULTIPLE_DISTANCE -> "${trigger.actionTriggerParam ?: ""};$photoParams"
            else -> photoParams
        }
    }
    is ZoomParam -> "$focalLength;$payloadPositionIndex"
    is FocusTypeParam -> "${focusType.value};$payloadPositionIndex"
    is StartSmartObliqueParam -> {
        // Unlike the other branches, null values here are not replaced by defaults. Kotlin string
        // templates write them as the text "null", for example when smartObliquePoint is missing.
        val cycleMode = smartObliqueCycleMode?.value
        val point = smartObliquePoint
        val runningTime = point?.smartObliqueRunningTime
        val stayTime = point?.smartObliqueStayTime
        val eulerPitch = point?.smartObliqueEulerPitch
        val eulerRoll = point?.smartObliqueEulerRoll
        val eulerYaw = point?.smartObliqueEulerYaw
        "$cycleMode;$payloadPositionIndex;$runningTime;$stayTime;$eulerPitch;$eulerRoll;$eulerYaw"
    }
    is StopSmartObliqueParam -> payloadPositionIndex
    is StartContinuousShootingParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        "$payloadPositionIndex;${if(useGlobalPayloadLensIndex) 1 else 0};$lensIndexes"
    }
    is StopContinuousShootingParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        "$payloadPositionIndex;$lensIndexes"
    }
    is StartTimelapseParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        "$payloadPositionIndex;${if(useGlobalPayloadLensIndex) 1 else 0};$minShootInterval;$lensIndexes"
    }
    is StopTimelapseParam -> {
        val lensIndexes = payloadLensIndex.singleLineString()
        "$payloadPositionIndex;$lensIndexes"
    }
}

/**
 * Unlike toMissionRoute, this has no try/catch, so exceptions propagate to the caller. It keeps
 * action groups as DTOs, without flattening them or adding interval stop actions. Pitch prefers
 * the wayline's own gimbal heading pitch, then the template pitch, then 0. Altitude fallbacks
 * match toMissionRoute, and every template-only flag is null when no template placemark exists at
 * the index.
 */
fun List<WaylinePlacemark>.toMissionRouteDTO(template: Template): List<MissionPoint> = this.mapIndexed { index, placemark ->
    MissionPoint(
        altitude = placemark.executeHeight.toFloat(),
        altitudeWGS = template.placemarkAtIndex(index)?.ellipsoidHeight?.toFloat() ?: placemark.executeHeight.toFloat(),
        altitudeEGM = template.placemarkAtIndex(index)?.height?.toFloat(),
        latitude = placemark.point.coordinates.latitude,
        longitude = placemark.point.coordinates.longitude,
        speed = placemark.waypointSpeed,
        pitch = placemark.waypointGimbalHeadingParam?.waypointGimbalPitchAngle?.toFloat() ?: template.placemarkAtIndex(index)?.gimbalPitchAngle?.toFloat() ?: 0f,
        heading = placemark.waypointHeadingParam.heading.toFloat(),
        actionGroups = placemark.actionGroup.map { it.toActionGroupDTO() },
        headingParam = placemark.waypointHeadingParam.toWaypointHeadingParamDTO(),
        turnParam = placemark.waypointTurnParam.toWaypointTurnParamDTO(),
        gimbalHeadingParam = placemark.waypointGimbalHeadingParam?.toWaypointGimbalHeadingParam(),
        isRisky = placemark.isRisky,
        useGlobalHeadingParam = template.placemarkAtIndex(index)?.useGlobalHeadingParam,
        useGlobalSpeed = template.placemarkAtIndex(index)?.useGlobalSpeed,
        useGlobalTurnParam = template.placemarkAtIndex(index)?.useGlobalTurnParam,
        useStraightLine = template.placemarkAtIndex(index)?.useStraightLine,
        useGlobalHeight = template.placemarkAtIndex(index)?.useGlobalHeight
    )
}
