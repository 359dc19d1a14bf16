/*
 * Cleans up the lens choices inside waypoint camera actions for a named camera type, and writes
 * action parameters as semicolon-separated single-line strings. validateAction picks a helper by
 * action type. Each helper reads its typed parameter from the action, turns the stored lens
 * strings into PayloadLensIndex values and passes them through validateLensesForCameraType. It
 * then builds a new MissionActionWithParam whose param is the copied parameter's
 * toSingleLineString output. Validation maps each lens to the camera's equivalents, removes
 * duplicates, and keeps only the lenses that availableWaypointStorageLenses allows.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.AircraftYawParam
import com.dorsalix.icarus.core_models.rest.FocusParam
import com.dorsalix.icarus.core_models.rest.FocusTypeParam
import com.dorsalix.icarus.core_models.rest.FolderParam
import com.dorsalix.icarus.core_models.rest.GimbalPitchEvenlyParam
import com.dorsalix.icarus.core_models.rest.GimbalRotateParam
import com.dorsalix.icarus.core_models.rest.GimbalYawOrPitchParam
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.OrientedPhotoParam
import com.dorsalix.icarus.core_models.rest.SmartObliqueParam
import com.dorsalix.icarus.core_models.rest.StartContinuousShootingParam
import com.dorsalix.icarus.core_models.rest.StartTimelapseParam
import com.dorsalix.icarus.core_models.rest.StopTimelapseOrContinuousParam
import com.dorsalix.icarus.core_models.rest.TakePhotoIntervalParam
import com.dorsalix.icarus.core_models.rest.TakePhotoParam
import com.dorsalix.icarus.core_models.rest.ZoomParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.singleLineString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toPayloadLensIndex
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.PayloadLensIndex

/**
 * Validates the lenses of camera actions against the given camera type and
 * rebuilds the action with its parameters as a single line string.
 * Actions without lens settings are returned unchanged.
 */
fun MissionActionWithParam.validateAction(
    cameraType: String
): MissionActionWithParam {
    // Each branch both returns and supplies the when value, so the result is the same either way.
    // Any action not listed falls to else and comes back as the same instance, so its param string
    // is never re-encoded. Only the listed camera actions get lens checking.
    return when (this.action) {
        Action.TAKE_PHOTO,
        Action.START_RECORD -> {
            return this.validateTakePhotoAction(cameraType)
        }
        Action.TAKE_PHOTO_FIXED_ANGLE -> {
            return this.validateTakePhotoFixedAngleAction(cameraType)
        }
        Action.START_TIME_INTERVAL_SHOT,
        Action.START_DISTANCE_INTERVAL_SHOT -> {
            return this.validateTakeIntervalPhotoAction(cameraType)
        }
        Action.START_TIMELAPSE -> {
            return this.validateStartTimelapseAction(cameraType)
        }
        Action.START_CONTINUOUS_SHOOTING -> {
            return this.validateStartContinuousShootingAction(cameraType)
        }
        Action.STOP_RECORD,
        Action.STOP_INTERVAL_SHOT,
        Action.STOP_TIMELAPSE,
        Action.STOP_CONTINUOUS_SHOOTING -> {
            // All four stop actions read the same stopTimelapseOrContinuousParam and share one
            // encoding of two fields: position and lenses.
            return this.validateStopContinuousShootingAction(cameraType)
        }
        else -> {
            return this
        }
    }
}

private fun MissionActionWithParam.validateTakePhotoAction(
    cameraType: String
): MissionActionWithParam {
    // When the action has no parsable photo parameter, the original action and its raw param
    // string are returned unchanged.
    val param = takePhotoParam ?: return this

    // Validate the lenses
    val lenses = param.payloadLensIndex?.toPayloadLensIndex()
        ?.validateLensesForCameraType(cameraType)

    // validateLensesForCameraType returns null rather than an empty list, so the null check does
    // the work here. When no lens survives, the global-lens flag is forced to true and
    // payloadLensIndex becomes null. Example: camera "M4E" with lenses [IR] gives IR, which maps
    // to nothing, so the result is null and the flag becomes "1" with an empty lens field.
    // Otherwise the stored flag is kept.
    return MissionActionWithParam(
        action = this.action, param = param.copy(
            useGlobalPayloadLensIndex = if (lenses.isNullOrEmpty()) true
            else param.useGlobalPayloadLensIndex,

            payloadLensIndex = lenses?.toStringList()
        ).toSingleLineString()
    )
}

private fun MissionActionWithParam.validateTakePhotoFixedAngleAction(
    cameraType: String
): MissionActionWithParam {
    // Same steps as validateTakePhotoAction, applied to the oriented-photo parameter. The result
    // is encoded in that type's sixteen-field order.
    val param = takeOrientedPhotoParams ?: return this

    // Validate the lenses
    val lenses = param.payloadLensIndex?.toPayloadLensIndex()
        ?.validateLensesForCameraType(cameraType)

    return MissionActionWithParam(
        action = this.action, param = param.copy(
            useGlobalPayloadLensIndex = if (lenses.isNullOrEmpty()) true
            else param.useGlobalPayloadLensIndex,

            payloadLensIndex = lenses?.toStringList()
        ).toSingleLineString()
    )
}

private fun MissionActionWithParam.validateTakeIntervalPhotoAction(
    cameraType: String
): MissionActionWithParam {
    // Shared by time-interval and distance-interval shots. Both are encoded with the interval
    // value as the first field.
    val param = takePhotoIntervalParam ?: return this

    // Validate the lenses
    val lenses = param.payloadLensIndex?.toPayloadLensIndex()
        ?.validateLensesForCameraType(cameraType)

    return MissionActionWithParam(
        action = this.action, param = param.copy(
            useGlobalPayloadLensIndex = if (lenses.isNullOrEmpty()) true
            else param.useGlobalPayloadLensIndex,

            payloadLensIndex = lenses?.toStringList()
        ).toSingleLineString()
    )
}

private fun MissionActionWithParam.validateStartTimelapseAction(
    cameraType: String
): MissionActionWithParam {
    val param = startTimelapseParam ?: return this

    // Validate the lenses
    val lenses = param.payloadLensIndex?.toPayloadLensIndex()
        ?.validateLensesForCameraType(cameraType)

    return MissionActionWithParam(
        action = this.action, param = param.copy(
            useGlobalPayloadLensIndex = if (lenses.isNullOrEmpty()) true
            else param.useGlobalPayloadLensIndex,

            payloadLensIndex = lenses?.toStringList()
        ).toSingleLineString()
    )
}

private fun MissionActionWithParam.validateStartContinuousShootingAction(
    cameraType: String
): MissionActionWithParam {
    // Same lens handling as the photo helpers. The start-continuous encoder writes a null flag as
    // "0", but this path sets the flag to true whenever no lens survives.
    val param = startContinuousShootingParam ?: return this

    // Validate the lenses
    val lenses = param.payloadLensIndex?.toPayloadLensIndex()
        ?.validateLensesForCameraType(cameraType)

    return MissionActionWithParam(
        action = this.action, param = param.copy(
            useGlobalPayloadLensIndex = if (lenses.isNullOrEmpty()) true
            else param.useGlobalPayloadLensIndex,

            payloadLensIndex = lenses?.toStringList()
        ).toSingleLineString()
    )
}

private fun MissionActionWithParam.validateStopContinuousShootingAction(
    cameraType: String
): MissionActionWithParam {
    // Generally there is no global lens setting for
    // continuous shooting
    val param = stopTimelapseOrContinuousParam ?: return this

    // Validate the lenses
    val lenses = param.payloadLensIndex?.toPayloadLensIndex()
        ?.validateLensesForCameraType(cameraType)

    // The global-lens flag is not touched here. If no lens survives, only the lens field goes
    // empty, giving "<position>;".
    return MissionActionWithParam(
        action = this.action, param = param.copy(
            payloadLensIndex = lenses?.toStringList()
        ).toSingleLineString()
    )
}

/**
 * Validates the lenses allowed for that given camera type
 */
fun List<PayloadLensIndex>.validateLensesForCameraType(cameraType: String): List<PayloadLensIndex>? {
    // Validation performed against lens list
    val validLenses = availableWaypointStorageLenses(cameraType)
    // Example for "M30T" with [VISABLE, ZOOM]: VISABLE maps to [ZOOM, WIDE] and ZOOM maps to
    // [ZOOM]. Flattening gives [ZOOM, WIDE, ZOOM], distinct gives [ZOOM, WIDE], and both are
    // allowed. Order follows first appearance. An unknown camera type has an empty allowed list,
    // so everything is filtered out.
    val correctedLenses = this.flatMap {
        it.correctWaypointStorageLens(cameraType)
    }.distinct().filter { lens ->
        validLenses.contains(lens)
    }
    // An empty result becomes null, so callers' ?.toStringList() stores null and their
    // isNullOrEmpty check turns on the global-lens flag.
    return if (correctedLenses.isNotEmpty()) correctedLenses else null
}

/**
 * Maps a lens to the matching lenses of the given camera type
 */
fun PayloadLensIndex.correctWaypointStorageLens(cameraType: String): List<PayloadLensIndex> {
    // One lens can become zero, one or two lenses. For M4D, M4E, M4T and M4TD, both ZOOM and WIDE
    // become VISABLE, so two inputs collapse into one after distinct.
    return when (this) {
        PayloadLensIndex.ZOOM -> {
            when (cameraType) {
                "M4D",
                "M4E",
                "M4T",
                "M4TD" -> {
                    listOf(
                        PayloadLensIndex.VISABLE
                    )
                }
                else -> {
                    listOf(
                        PayloadLensIndex.ZOOM
                    )
                }
            }
        }
        PayloadLensIndex.WIDE -> {
            when (cameraType) {
                "M4D",
                "M4E",
                "M4T",
                "M4TD" -> {
                    listOf(PayloadLensIndex.VISABLE)
                }
                else -> {
                    listOf(PayloadLensIndex.WIDE)
                }
            }
        }
        // IR is dropped for camera types without IR in their allowed list. For any other type it
        // is passed through, and the allowed-list filter still decides whether it stays.
        PayloadLensIndex.IR -> {
            when (cameraType) {
                "ZENMUSE_H30",
                "M30",
                "M4D",
                "M4E" -> {
                    emptyList()
                }
                else -> {
                    listOf(PayloadLensIndex.IR)
                }
            }
        }
        PayloadLensIndex.NARROW_BAND -> {
            // availableWaypointStorageLenses lists NARROW_BAND for no camera type, so
            // validateLensesForCameraType always filters it out.
            return listOf(PayloadLensIndex.NARROW_BAND)
        }
        PayloadLensIndex.VISABLE -> {
            // The H30 and M30 families, with or without T, store separate zoom and wide lenses, so
            // a generic visible lens is expanded to both.
            when (cameraType) {
                "ZENMUSE_H30",
                "ZENMUSE_H30T",
                "M30",
                "M30T" -> {
                    listOf(
                        PayloadLensIndex.ZOOM,
                        PayloadLensIndex.WIDE
                    )
                }
                else -> {
                    listOf(PayloadLensIndex.VISABLE)
                }
            }
        }
    }
}

/**
 * Returns a fixed list of lenses that can be stored within a single waypoint
 */
fun availableWaypointStorageLenses(cameraType: String): List<PayloadLensIndex> {
    // Camera types are matched as exact, case-sensitive strings. Any name not listed gets an empty
    // list, which makes every lens invalid.
    return when (cameraType) {
        "ZENMUSE_H30" -> {
            listOf(
                PayloadLensIndex.WIDE,
                PayloadLensIndex.ZOOM
            )
        }
        "ZENMUSE_H30T" -> {
            listOf(
                PayloadLensIndex.WIDE,
                PayloadLensIndex.ZOOM,
                PayloadLensIndex.IR
            )
        }
        "M30" -> {
            listOf(
                PayloadLensIndex.WIDE,
                PayloadLensIndex.ZOOM
            )
        }
        "M4D" -> {
            listOf(PayloadLensIndex.VISABLE)
        }
        "M4E" -> {
            listOf(PayloadLensIndex.VISABLE)
        }
        "M4T" -> {
            listOf(
                PayloadLensIndex.VISABLE,
                PayloadLensIndex.IR
            )
        }
        "M30T" -> {
            listOf(
                PayloadLensIndex.WIDE,
                PayloadLensIndex.ZOOM,
                PayloadLensIndex.IR
            )
        }
        "M4TD" -> {
            listOf(
                PayloadLensIndex.VISABLE,
                PayloadLensIndex.IR
            )
        }
        else -> {
            emptyList()
        }
    }
}


private fun Boolean?.zeroOneStr(): String {
    // Three-state encoding: null becomes an empty field, true becomes "1" and false becomes "0".
    return if (this == null) "" else if (this) "1" else "0"
}

fun TakePhotoParam.toSingleLineString(): String {
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val fileSuffix = fileSuffix ?: ""
    val lensesIndexBool = useGlobalPayloadLensIndex.zeroOneStr()
    val lensesIndex = payloadLensIndex?.toPayloadLensIndex()?.singleLineString() ?: ""
    // Field order is position;suffix;flag;lenses. Example: null position, suffix "a", flag true,
    // no lenses gives "0;a;1;". A missing position defaults to "0", while the other fields go
    // empty.
    return "${payloadPositionIndex};${fileSuffix};${lensesIndexBool};${lensesIndex}"
}

fun TakePhotoIntervalParam.toSingleLineString(): String {
    val interval = interval ?: ""
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val fileSuffix = fileSuffix ?: ""
    val lensesIndexBool = useGlobalPayloadLensIndex.zeroOneStr()
    val lensesIndex = payloadLensIndex?.toPayloadLensIndex()?.singleLineString() ?: ""
    // Same layout as TakePhotoParam with the interval in front. A null interval leaves the first
    // field empty, so the string starts with ";".
    return "${interval};${payloadPositionIndex};${fileSuffix};${lensesIndexBool};${lensesIndex}"
}

fun OrientedPhotoParam.toSingleLineString(): String {
    val aircraftHeading = aircraftHeading ?: ""
    val gimbalYawRotateAngle = gimbalYawRotateAngle ?: ""
    val gimbalPitchRotateAngle = gimbalPitchRotateAngle ?: ""
    val gimbalRollRotateAngle = gimbalRollRotateAngle ?: ""
    val focusX = focusX ?: ""
    val focusY = focusY ?: ""
    val focusRegionWidth = focusRegionWidth ?: ""
    val focusRegionHeight = focusRegionHeight ?: ""
    val focalLength = focalLength ?: ""
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val lensesIndexBool = useGlobalPayloadLensIndex.zeroOneStr()
    val gimbalPort = gimbalPort ?: "0"
    val orientedCameraType = orientedCameraType ?: "0"
    val afPosition = afPosition ?: "0"
    val lensesIndex = payloadLensIndex?.toPayloadLensIndex()?.singleLineString() ?: ""
    // Sixteen fields in fixed order. The global-lens flag is the eleventh field and the lens list
    // is the last. Position, gimbal port, camera type and AF position default to "0", and the
    // other missing values leave empty fields.
    return "${aircraftHeading};${gimbalYawRotateAngle};${gimbalPitchRotateAngle}" +
            ";${gimbalRollRotateAngle};${focusX};${focusY};${focusRegionWidth}" +
            ";${focusRegionHeight};${focalLength};${payloadPositionIndex};${lensesIndexBool}" +
            ";${gimbalPort};${orientedCameraType};${orientedPhotoMode}" +
            ";${afPosition};${lensesIndex}"
}

fun FocusParam.toSingleLineString(): String {
    // Unlike zeroOneStr, null and false both become "0" here, so these two fields are never empty.
    val isPointFocus = if (isPointFocus == true) "1" else "0"
    val isInfiniteFocus = if (isInfiniteFocus == true) "1" else "0"
    val focusX = focusX ?: ""
    val focusY = focusY ?: ""
    val focusWidth = focusAreaWidth ?: ""
    val focusHeight = focusAreaHeight ?: ""
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val manualFocusRingValue = manualFocusRingValue ?: ""
    return "${isPointFocus};${isInfiniteFocus};${focusX};${focusY};${focusWidth}" +
            ";${focusHeight};${payloadPositionIndex};${manualFocusRingValue}"
}

fun GimbalRotateParam.toSingleLineString(): String {
    // Each angle is written as a presence flag followed by its value. A missing angle still takes
    // two fields, "0;0", so the first eight fields keep their positions.
    val flagPitch = if (pitch != null) "1" else "0"
    val flagRoll = if (roll != null) "1" else "0"
    val flagYaw = if (yaw != null) "1" else "0"
    val type = type ?: "absolute"
    val pitch = pitch ?: "0"
    val roll = roll ?: "0"
    val yaw = yaw ?: "0"
    val rotateTime = rotateTime ?: "0"
    // The two trailing fields are added only when present. If headingYawBase is null but a
    // position is set, the position lands in the ninth field. Example: pitch -90 only gives
    // "absolute;1;-90;0;0;0;0;0".
    val headingYawBase = if (headingYawBase != null) ";${headingYawBase}" else ""
    val payloadPositionIndex = if (payloadPositionIndex != null) ";${payloadPositionIndex}" else ""
    return "${type};${flagPitch};${pitch};${flagRoll};${roll};${flagYaw};${yaw};${rotateTime}" +
            "${headingYawBase}${payloadPositionIndex}"
}

fun SmartObliqueParam.toSingleLineString(): String {
    val cycleMode = cycleMode ?: ""
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val time = smartObliqueRunningTime ?: "0"
    val interval = smartObliqueStayTime ?: "0"
    val pitch = smartObliqueEulerPitch ?: "0"
    val roll = smartObliqueEulerRoll ?: "0"
    val yaw = smartObliqueEulerYaw ?: "0"
    // Seven fixed fields. Only cycleMode is left empty when missing, and every numeric field
    // defaults to "0".
    return "${cycleMode};${payloadPositionIndex};${time};${interval};${pitch}" +
            ";${roll};${yaw}"
}

fun StartContinuousShootingParam.toSingleLineString(): String {
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    // A null flag is written as "0", unlike the photo encoders, which leave it empty.
    val flagForList = if (useGlobalPayloadLensIndex == true) "1" else "0"
    val lensesIndex = payloadLensIndex?.toPayloadLensIndex()?.singleLineString() ?: ""
    return "${payloadPositionIndex};${flagForList};${lensesIndex}"
}

fun StartTimelapseParam.toSingleLineString(): String {
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val flagForList = if (useGlobalPayloadLensIndex == true) "1" else "0"
    val interval = minShootInterval ?: ""
    val lensesIndex = payloadLensIndex?.toPayloadLensIndex()?.singleLineString() ?: ""
    // Interval is the third field, after the flag and before the lens list.
    return "${payloadPositionIndex};${flagForList};${interval};${lensesIndex}"
}

fun StopTimelapseOrContinuousParam.toSingleLineString(): String {
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    val lensesIndex = payloadLensIndex?.toPayloadLensIndex()?.singleLineString() ?: ""
    // Two fields. With no lenses the output ends in a trailing semicolon.
    return "${payloadPositionIndex};${lensesIndex}"
}

fun FocusTypeParam.toSingleLineString(): String {
    val focusType = focusType ?: ""
    val payloadPositionIndex = payloadPositionIndex ?: "0"
    return "${focusType};${payloadPositionIndex}"
}

fun AircraftYawParam.toSingleLineString(): String {
    val aircraftYaw = yaw ?: "0"
    // The path is an optional second field. Without it the string is just the yaw value, or "0"
    // when the yaw is null.
    val aircraftYawPath = if (path != null) ";${path}" else ""
    return "${aircraftYaw}${aircraftYawPath}"
}

fun GimbalYawOrPitchParam.toSingleLineString(): String {
    val gimbalYawOrPitch = yaw ?: "0"
    // Only yaw is read for this parameter. The position is appended after a semicolon only when
    // present.
    val payloadPositionIndex = if (payloadPositionIndex != null) ";${payloadPositionIndex}" else ""
    return "${gimbalYawOrPitch}${payloadPositionIndex}"
}

fun GimbalPitchEvenlyParam.toSingleLineString(): String {
    val gimbalYawOrPitch = pitch ?: "0"
    val payloadPositionIndex = if (payloadPositionIndex != null) ";${payloadPositionIndex}" else ""
    return "${gimbalYawOrPitch}${payloadPositionIndex}"
}

fun ZoomParam.toSingleLineString(): String {
    // Focal length, defaulting to "0", is the first field, with an optional position as the
    // second.
    val gimbalYawOrPitch = focalLength ?: "0"
    val payloadPositionIndex = if (payloadPositionIndex != null) ";${payloadPositionIndex}" else ""
    return "${gimbalYawOrPitch}${payloadPositionIndex}"
}

fun FolderParam.toSingleLineString(): String {
    val folderName = folderName ?: ""
    val payloadPositionIndex = if (payloadPositionIndex != null) ";${payloadPositionIndex}" else ""
    // A null folder name with a position present gives a string that starts with ";".
    return folderName + payloadPositionIndex
}

fun List<PayloadLensIndex>.toStringList(): List<String> {
    // Turns lenses back into their stored string values. The validate helpers use this to write
    // corrected lenses into parameter copies before re-encoding.
    return this.map { it.value }
}
