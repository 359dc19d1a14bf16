/*
 * Turns the wpml-prefixed child elements of an action's parameter element in an XmlPullParser
 * stream into typed ActionActuatorParam values. toActionActuatorParam picks one reader per
 * ActionActuator. Every reader follows the same pattern: start from a param built with fallback
 * values, walk the direct children up to the enclosing end tag, and replace one field per
 * recognised child through data-class copy. Unrecognised children go to skip(), so extra elements
 * are tolerated. The loops rely on each read helper, skip() and toSmartObliquePoint() returning
 * with the parser on the child's own end tag; otherwise the next END_TAG seen would be that
 * child's, and the reader would stop early.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.AircraftPathMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.FocusType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalHeadingYawBase
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalRotateMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.SmartObliqueCycleMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toSmartObliquePoint
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readLong
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readPayloadLensIndex
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParser.END_TAG
import org.xmlpull.v1.XmlPullParser.START_TAG

/**
 * Dispatches on the actuator to the matching reader. The parser must sit on the start tag of the
 * parameter element so that the chosen reader consumes its children and ends on its end tag. This
 * when is an expression over an enum with no else branch, so it must name every ActionActuator
 * entry. Adding an entry therefore fails compilation until a branch is added here.
 */
fun XmlPullParser.toActionActuatorParam(
    actuator: ActionActuator? = null
): ActionActuatorParam? = when (actuator) {
    // A null actuator, which is also the default argument, returns null without advancing the
    // parser, so nothing of the parameter element is consumed here.
    null -> null
    ActionActuator.TAKE_PHOTO -> toTakePhotoParam()
    ActionActuator.TAKE_PHOTO_FIXED_ANGLE -> toTakeOrientedPhotoParam()
    ActionActuator.START_RECORD -> toStartRecordParam()
    ActionActuator.STOP_RECORD -> toStopRecordParam()
    ActionActuator.FOCUS -> toFocusParam()
    ActionActuator.ZOOM -> toZoomParam()
    ActionActuator.CUSTOM_DIR_NAME -> toCustomDirParam()
    ActionActuator.GIMBAL_ROTATE -> toGimbalRotateParam()
    ActionActuator.GIMBAL_ROTATE_EVENLY -> toGimbalRotateEvenlyParam()
    ActionActuator.ROTATE_YAW -> toRotateYawParam()
    ActionActuator.HOVER -> toHoverParam()
    ActionActuator.START_SMART_OBLIQUE -> toStartObliqueParam()
    ActionActuator.STOP_SMART_OBLIQUE -> toStopObliqueParam()
    ActionActuator.FOCUS_TYPE -> toFocusTypeParam()
    ActionActuator.START_CONTINUOUS_SHOOTING -> toStartContinuousShootingParam()
    ActionActuator.STOP_CONTINUOUS_SHOOTING -> toStopContinuousShootingParam()
    ActionActuator.START_TIMELAPSE -> toStartTimelapseParam()
    ActionActuator.STOP_TIMELAPSE -> toStopTimelapseParam()
}

/**
 * Reads the photo parameters; any field with no matching child keeps the value the constructor
 * gives it.
 */
fun XmlPullParser.toTakePhotoParam() : ActionActuatorParam.TakePhotoParam {
    // Starts from payload position 0. Each later child replaces one field, and a repeated child
    // overwrites the earlier one, so the last occurrence wins.
    var p = ActionActuatorParam.TakePhotoParam(0)
    // Stops at the first END_TAG met at this depth, which is the enclosing element's end tag as
    // long as every child handler consumed its own end tag.
    while (next() != END_TAG) {
        // Text, whitespace and other non-start events between children are passed over.
        if (eventType != START_TAG) continue
        // A null readInt result falls back to 0 and a null readBoolean result to true, while a
        // null fileSuffix is stored as null. A lens index replaces the current one only when it is
        // non-null and non-empty, so an empty list leaves the default in place.
        when (name) {
            "wpml:fileSuffix" -> p = p.copy(fileSuffix = readString("wpml:fileSuffix"))
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            "wpml:useGlobalPayloadLensIndex" -> p = p.copy(useGlobalPayloadLensIndex = readBoolean("wpml:useGlobalPayloadLensIndex") ?: true)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the fixed-angle photo parameters. Apart from payload position, oriented photo mode and the
 * global lens flag, every field takes its helper's result directly, so a child that reads as null
 * stores null rather than keeping the earlier value.
 */
fun XmlPullParser.toTakeOrientedPhotoParam() : ActionActuatorParam.TakeOrientedPhotoParam {
    var p = ActionActuatorParam.TakeOrientedPhotoParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        // Fallbacks here are payloadPositionIndex 0, orientedPhotoMode "normalPhoto" and
        // useGlobalPayloadLensIndex true. wpml:AFPos is stored under afPosition, and
        // orientedFileSize is read as a Long. focalLength is read as a Float here, unlike the Int
        // focal length of the zoom reader.
        when (name) {
            "wpml:actionUUID" -> p = p.copy(actionUUID = readString("wpml:actionUUID"))
            "wpml:accurateFrameValid" -> p = p.copy(accurateFrameValid = readBoolean("wpml:accurateFrameValid"))
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:focusRegionHeight" -> p = p.copy(focusRegionHeight = readFloat("wpml:focusRegionHeight"))
            "wpml:focusRegionWidth" -> p = p.copy(focusRegionWidth = readFloat("wpml:focusRegionWidth"))
            "wpml:gimbalYawRotateAngle" -> p = p.copy(gimbalYawRotateAngle = readFloat("wpml:gimbalYawRotateAngle"))
            "wpml:focusX" -> p = p.copy(focusX = readFloat("wpml:focusX"))
            "wpml:focusY" -> p = p.copy(focusY = readFloat("wpml:focusY"))
            "wpml:orientedPhotoMode" -> p = p.copy(orientedPhotoMode = readString("wpml:orientedPhotoMode") ?: "normalPhoto")
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            "wpml:imageWidth" -> p = p.copy(imageWidth = readInt("wpml:imageWidth"))
            "wpml:gimbalRollRotateAngle" -> p = p.copy(gimbalRollRotateAngle = readFloat("wpml:gimbalRollRotateAngle"))
            "wpml:gimbalPitchRotateAngle" -> p = p.copy(gimbalPitchRotateAngle = readFloat("wpml:gimbalPitchRotateAngle"))
            "wpml:aircraftHeading" -> p = p.copy(aircraftHeading = readFloat("wpml:aircraftHeading"))
            "wpml:imageHeight" -> p = p.copy(imageHeight = readInt("wpml:imageHeight"))
            "wpml:targetAngle" -> p = p.copy(targetAngle = readInt("wpml:targetAngle"))
            "wpml:useGlobalPayloadLensIndex" -> p = p.copy(useGlobalPayloadLensIndex = readBoolean("wpml:useGlobalPayloadLensIndex") ?: true)
            "wpml:AFPos" -> p = p.copy(afPosition = readInt("wpml:AFPos"))
            "wpml:gimbalPort" -> p = p.copy(gimbalPort = readInt("wpml:gimbalPort"))
            "wpml:orientedFilePath" -> p = p.copy(orientedFilePath = readString("wpml:orientedFilePath"))
            "wpml:orientedFileSize" -> p = p.copy(orientedFileSize = readLong("wpml:orientedFileSize"))
            "wpml:orientedCameraType" -> p = p.copy(orientedCameraType = readInt("wpml:orientedCameraType"))
            "wpml:focalLength" -> p = p.copy(focalLength = readFloat("wpml:focalLength"))
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the record-start parameters with the same children and fallbacks as the photo reader:
 * position 0, global lens flag true, and a lens index only when non-empty.
 */
fun XmlPullParser.toStartRecordParam() : ActionActuatorParam.StartRecordParam {
    var p = ActionActuatorParam.StartRecordParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:fileSuffix" -> p = p.copy(fileSuffix = readString("wpml:fileSuffix"))
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            "wpml:useGlobalPayloadLensIndex" -> p = p.copy(useGlobalPayloadLensIndex = readBoolean("wpml:useGlobalPayloadLensIndex") ?: true)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the record-stop parameters. Only position and lens index are recognised, so a fileSuffix
 * or global lens flag child here is handed to skip() and ignored.
 */
fun XmlPullParser.toStopRecordParam() : ActionActuatorParam.StopRecordParam {
    var p = ActionActuatorParam.StopRecordParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the focus parameters. The constructor receives 0, true, false, 0.5f and 0.5f, and the
 * loop's fallbacks for position, point focus, infinite focus, focusX and focusY are those same
 * values.
 */
fun XmlPullParser.toFocusParam() : ActionActuatorParam.FocusParam {
    var p = ActionActuatorParam.FocusParam(0, true, false, 0.5f, 0.5f)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        // Region width and height have no fallback, so a child that reads as null stores null.
        // focusX and focusY that read as null reset to 0.5f; for example, a wpml:focusX for which
        // readFloat yields null still gives 0.5f.
        when (name) {
            "wpml:isPointFocus" -> p = p.copy(isPointFocus = readBoolean("wpml:isPointFocus") ?: true)
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:isInfiniteFocus" -> p = p.copy(isInfiniteFocus = readBoolean("wpml:isInfiniteFocus") ?: false)
            "wpml:focusRegionHeight" -> p = p.copy(focusRegionHeight = readFloat("wpml:focusRegionHeight"))
            "wpml:focusRegionWidth" -> p = p.copy(focusRegionWidth = readFloat("wpml:focusRegionWidth"))
            "wpml:focusX" -> p = p.copy(focusX = readFloat("wpml:focusX") ?: 0.5f)
            "wpml:focusY" -> p = p.copy(focusY = readFloat("wpml:focusY") ?: 0.5f)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the zoom parameters, with focal length read as an Int and a fallback of 20. A missing
 * element and one that reads as null both end at 20, while a value of 48 gives 48.
 */
fun XmlPullParser.toZoomParam() : ActionActuatorParam.ZoomParam {
    var p = ActionActuatorParam.ZoomParam(0, 20)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:focalLength" -> p = p.copy(focalLength = readInt("wpml:focalLength") ?: 20)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the custom directory name; a missing wpml:directoryName and one that reads as null both
 * leave "Autofly".
 */
fun XmlPullParser.toCustomDirParam() : ActionActuatorParam.CustomDirNameParam {
    var p = ActionActuatorParam.CustomDirNameParam(0, "Autofly")
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:directoryName" -> p = p.copy(directoryName = readString("wpml:directoryName") ?: "Autofly")
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the gimbal rotation parameters. The pitch, yaw and roll enable flags and the time-enable
 * flag fall back to true, angles to 0f and rotation time to 1f.
 */
fun XmlPullParser.toGimbalRotateParam() : ActionActuatorParam.GimbalRotateParam {
    var p = ActionActuatorParam.GimbalRotateParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:gimbalPitchRotateEnable" -> p = p.copy(gimbalPitchRotateEnable = readBoolean("wpml:gimbalPitchRotateEnable") ?: true)
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:gimbalYawRotateAngle" -> p = p.copy(gimbalYawRotateAngle = readFloat("wpml:gimbalYawRotateAngle") ?: 0f)
            "wpml:gimbalRotateTimeEnable" -> p = p.copy(gimbalRotateTimeEnable = readBoolean("wpml:gimbalRotateTimeEnable") ?: true)
            "wpml:gimbalRollRotateAngle" -> p = p.copy(gimbalRollRotateAngle = readFloat("wpml:gimbalRollRotateAngle") ?: 0f)
            "wpml:gimbalHeadingYawBase" -> {
                // The yaw base is chosen by exact, case-sensitive string equality against each
                // entry's value. Text that matches no entry selects AIRCRAFT instead of failing.
                val v = readString("wpml:gimbalHeadingYawBase")
                p = p.copy(gimbalHeadingYawBase = GimbalHeadingYawBase.entries.find { it.value == v }
                    ?: GimbalHeadingYawBase.AIRCRAFT)
            }

            "wpml:gimbalPitchRotateAngle" -> p =
                p.copy(gimbalPitchRotateAngle = readFloat("wpml:gimbalPitchRotateAngle") ?: 0f)

            "wpml:gimbalRotateMode" -> {
                // Uses the same lookup for the rotate mode, with ABSOLUTE_ANGLE as the result when
                // the text matches no entry's value.
                val v = readString("wpml:gimbalRotateMode")
                p = p.copy(gimbalRotateMode = GimbalRotateMode.entries.find { it.value == v }
                    ?: GimbalRotateMode.ABSOLUTE_ANGLE)
            }

            "wpml:gimbalRotateTime" -> p = p.copy(gimbalRotateTime = readFloat("wpml:gimbalRotateTime") ?: 1f)
            "wpml:gimbalYawRotateEnable" -> p =
                p.copy(gimbalYawRotateEnable = readBoolean("wpml:gimbalYawRotateEnable") ?: true)

            "wpml:gimbalRollRotateEnable" -> p =
                p.copy(gimbalRollRotateEnable = readBoolean("wpml:gimbalRollRotateEnable") ?: true)

            else -> skip()
        }
    }
    return p
}

/**
 * Reads the even gimbal rotation parameters: payload position (fallback 0) and pitch angle
 * (fallback 0f) only.
 */
fun XmlPullParser.toGimbalRotateEvenlyParam() : ActionActuatorParam.GimbalRotateEvenlyParam {
    var p = ActionActuatorParam.GimbalRotateEvenlyParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:gimbalPitchRotateAngle" -> p = p.copy(gimbalPitchRotateAngle = readFloat("wpml:gimbalPitchRotateAngle") ?: 0f)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the yaw rotation parameters. Heading starts at 0f and path mode at CLOCKWISE, and both
 * return to those values when their child reads as null or matches no entry.
 */
fun XmlPullParser.toRotateYawParam() : ActionActuatorParam.RotateYawParam {
    var p = ActionActuatorParam.RotateYawParam(0f, AircraftPathMode.CLOCKWISE)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:aircraftHeading" -> p = p.copy(aircraftHeading = readFloat("wpml:aircraftHeading") ?: 0f)
            "wpml:aircraftPathMode" -> {
                // The path mode text must equal an entry's value exactly; any other text yields
                // CLOCKWISE.
                val v = readString("wpml:aircraftPathMode")
                p = p.copy(aircraftPathMode = AircraftPathMode.entries.find { it.value == v }
                    ?: AircraftPathMode.CLOCKWISE)
            }
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the hover duration, which is 1f when the element is missing or reads as null.
 */
fun XmlPullParser.toHoverParam() : ActionActuatorParam.HoverParam {
    var p = ActionActuatorParam.HoverParam(1f)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:hoverTime" -> p = p.copy(hoverTime = readFloat("wpml:hoverTime") ?: 1f)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the start-oblique parameters. The point child is handed whole to toSmartObliquePoint, and
 * a second point element replaces the first, so only the last is kept.
 */
fun XmlPullParser.toStartObliqueParam() : ActionActuatorParam.StartSmartObliqueParam {
    var p = ActionActuatorParam.StartSmartObliqueParam(payloadPositionIndex = 0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:smartObliqueCycleMode" -> {
                // Unlike the other enum lookups, this one has no fallback: text matching no
                // SmartObliqueCycleMode value sets the field to null, replacing any earlier match.
                val v = readString("wpml:smartObliqueCycleMode")
                p = p.copy(smartObliqueCycleMode = SmartObliqueCycleMode.entries.find { it.value == v })
            }
            "wpml:smartObliquePoint" -> p = p.copy(smartObliquePoint = toSmartObliquePoint())
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the stop-oblique parameters and recognises only the payload position.
 */
fun XmlPullParser.toStopObliqueParam() : ActionActuatorParam.StopSmartObliqueParam {
    var p = ActionActuatorParam.StopSmartObliqueParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the camera focus type. MANUAL is both the starting value and the result for text that
 * matches no FocusType value.
 */
fun XmlPullParser.toFocusTypeParam() : ActionActuatorParam.FocusTypeParam {
    var p = ActionActuatorParam.FocusTypeParam(0, FocusType.MANUAL)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:cameraFocusType" -> {
                val v = readString("wpml:cameraFocusType")
                p = p.copy(focusType = FocusType.entries.find { it.value == v } ?: FocusType.MANUAL)
            }
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the continuous-shooting start parameters. The lens index starts as null, and the global
 * lens flag falls back to false, the opposite of the true used by the photo and record readers.
 */
fun XmlPullParser.toStartContinuousShootingParam() : ActionActuatorParam.StartContinuousShootingParam {
    var p = ActionActuatorParam.StartContinuousShootingParam(0, false, null)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:useGlobalPayloadLensIndex" -> p = p.copy(useGlobalPayloadLensIndex =
                readBoolean("wpml:useGlobalPayloadLensIndex") ?: false
            )
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the continuous-shooting stop parameters: position and a non-empty lens index only.
 */
fun XmlPullParser.toStopContinuousShootingParam() : ActionActuatorParam.StopContinuousShootingParam {
    var p = ActionActuatorParam.StopContinuousShootingParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the timelapse start parameters. minShootInterval is a Double that starts at 0.0 and
 * returns to 0.0 when it reads as null, and the global lens flag falls back to false, as in the
 * continuous-shooting reader.
 */
fun XmlPullParser.toStartTimelapseParam() : ActionActuatorParam.StartTimelapseParam {
    var p = ActionActuatorParam.StartTimelapseParam(0, useGlobalPayloadLensIndex = false, minShootInterval = 0.0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            "wpml:minShootInterval" -> p = p.copy(minShootInterval = readDouble("wpml:minShootInterval") ?: 0.0)
            "wpml:useGlobalPayloadLensIndex" -> p = p.copy(useGlobalPayloadLensIndex =
                readBoolean("wpml:useGlobalPayloadLensIndex") ?: false
            )
            else -> skip()
        }
    }
    return p
}

/**
 * Reads the timelapse stop parameters with the same two children and the same rules as the
 * continuous-shooting stop reader.
 */
fun XmlPullParser.toStopTimelapseParam() : ActionActuatorParam.StopTimelapseParam {
    var p = ActionActuatorParam.StopTimelapseParam(0)
    while (next() != END_TAG) {
        if (eventType != START_TAG) continue
        when (name) {
            "wpml:payloadPositionIndex" -> p = p.copy(payloadPositionIndex = readInt("wpml:payloadPositionIndex") ?: 0)
            "wpml:payloadLensIndex" -> readPayloadLensIndex()?.let { if (it.isNotEmpty()) p = p.copy(payloadLensIndex = it) }
            else -> skip()
        }
    }
    return p
}
