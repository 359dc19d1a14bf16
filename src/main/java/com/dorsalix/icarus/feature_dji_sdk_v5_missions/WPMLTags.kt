/*
 * Collects XML element names as compile-time String constants. Most carry the wpml: namespace
 * prefix, while a few are plain KML names such as Placemark, Point and Polygon. Because each is a
 * const val, its value is inlined into every caller at compile time, so changing a string takes
 * effect only after dependent code is recompiled. The constants are ordered alphabetically by
 * Kotlin name rather than by value. Several names differ from their strings, and two pairs of
 * constants share a single value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

/**
 * As an object with only const members, it is read without creating an instance, for example
 * WPMLTags.ELEMENT_POINT.
 */
object WPMLTags {
    const val ELEMENT_ACCURATE_FRAME_VALID: String = "wpml:accurateFrameValid"
    /**
     * Each value is the full qualified name. Compared with string equality, "wpml:action" does not
     * match "wpml:actionGroup" or "wpml:actionId", even though they share a leading part.
     */
    const val ELEMENT_ACTION: String = "wpml:action"
    const val ELEMENT_ACTION_ACTUATOR_FUNC: String = "wpml:actionActuatorFunc"
    const val ELEMENT_ACTION_ACTUATOR_FUNC_PARAM: String = "wpml:actionActuatorFuncParam"
    const val ELEMENT_ACTION_GROUP: String = "wpml:actionGroup"
    const val ELEMENT_ACTION_GROUP_END_INDEX: String = "wpml:actionGroupEndIndex"
    const val ELEMENT_ACTION_GROUP_ID: String = "wpml:actionGroupId"
    const val ELEMENT_ACTION_GROUP_MODE: String = "wpml:actionGroupMode"
    const val ELEMENT_ACTION_GROUP_START_INDEX: String = "wpml:actionGroupStartIndex"
    const val ELEMENT_ACTION_ID: String = "wpml:actionId"
    const val ELEMENT_ACTION_TRIGGER: String = "wpml:actionTrigger"
    const val ELEMENT_ACTION_TRIGGER_PARAM: String = "wpml:actionTriggerParam"
    const val ELEMENT_ACTION_TRIGGER_TYPE: String = "wpml:actionTriggerType"
    /**
     * XML names are case-sensitive, so the upper-case UUID here has to be kept exactly;
     * "wpml:actionUuid" would be a different element.
     */
    const val ELEMENT_ACTION_UUID: String = "wpml:actionUUID"
    /**
     * The name starts with the capitals AFPos rather than the lower-case start used by most other
     * values here, and it must be matched in exactly that form.
     */
    const val ELEMENT_AF_POS: String = "wpml:AFPos"
    const val ELEMENT_AIRCRAFT_HEADING: String = "wpml:aircraftHeading"
    const val ELEMENT_AIRCRAFT_PATH_MODE: String = "wpml:aircraftPathMode"
    const val ELEMENT_AUTHOR: String = "wpml:author"
    const val ELEMENT_AUTO_FLIGHT_SPEED: String = "wpml:autoFlightSpeed"
    const val ELEMENT_CALI_FLIGHT_ENABLE: String = "wpml:caliFlightEnable"
    const val ELEMENT_CAMERA_FOCUS_TYPE: String = "wpml:cameraFocusType"
    const val ELEMENT_COORDINATE_MODE: String = "wpml:coordinateMode"
    /**
     * Holds the same string as ELEMENT_WAYLINE_COORDINATE_SYSTEM further down, so either constant
     * refers to the same element, and changing only one would make them differ.
     */
    const val ELEMENT_COORDINATE_SYS_PARAM: String = "wpml:waylineCoordinateSysParam"
    const val ELEMENT_CREATE_TIME: String = "wpml:createTime"
    const val ELEMENT_DIRECTION: String = "wpml:direction"
    const val ELEMENT_DIRECTORY_NAME: String = "wpml:directoryName"
    const val ELEMENT_DISTANCE: String = "wpml:distance"
    const val ELEMENT_DRONE_INFO: String = "wpml:droneInfo"
    /**
     * The string is "wpml:droneEnumValue", without the "Info" that appears in the Kotlin name. The
     * same holds for the sub-enum constant below.
     */
    const val ELEMENT_DRONE_INFO_ENUM_VALUE: String = "wpml:droneEnumValue"
    const val ELEMENT_DRONE_INFO_SUB_ENUM_VALUE: String = "wpml:droneSubEnumValue"
    const val ELEMENT_DURATION: String = "wpml:duration"
    const val ELEMENT_ELEVATION_OPTIMIZE_ENABLE: String = "wpml:elevationOptimizeEnable"
    const val ELEMENT_ELLIPSOID_HEIGHT: String = "wpml:ellipsoidHeight"
    const val ELEMENT_EXECUTE_HEIGHT: String = "wpml:executeHeight"
    const val ELEMENT_EXECUTE_HEIGHT_MODE: String = "wpml:executeHeightMode"
    /**
     * RC stays in capitals in both of these strings, as XML matching requires exact case.
     */
    const val ELEMENT_EXECUTE_RC_LOST_ACTION: String = "wpml:executeRCLostAction"
    const val ELEMENT_EXIT_ON_RC_LOST: String = "wpml:exitOnRCLost"
    const val ELEMENT_FILE_SUFFIX: String = "wpml:fileSuffix"
    const val ELEMENT_FINISH_ACTION: String = "wpml:finishAction"
    const val ELEMENT_FLY_TO_WAYLINE_MODE: String = "wpml:flyToWaylineMode"
    const val ELEMENT_FOCAL_LENGTH: String = "wpml:focalLength"
    const val ELEMENT_FOCUS_REGION_HEIGHT: String = "wpml:focusRegionHeight"
    const val ELEMENT_FOCUS_REGION_WIDTH: String = "wpml:focusRegionWidth"
    const val ELEMENT_FOCUS_X: String = "wpml:focusX"
    const val ELEMENT_FOCUS_Y: String = "wpml:focusY"
    /**
     * Has no wpml: prefix. Folder is a standard KML element name, so the prefix must not be added
     * when this value is used.
     */
    const val ELEMENT_FOLDER: String = "Folder"
    const val ELEMENT_GIMBAL_HEADING_YAW_BASE: String = "wpml:gimbalHeadingYawBase"
    const val ELEMENT_GIMBAL_PITCH_ANGLE: String = "wpml:gimbalPitchAngle"
    const val ELEMENT_GIMBAL_PITCH_MODE: String = "wpml:gimbalPitchMode"
    const val ELEMENT_GIMBAL_PITCH_ROTATE_ANGLE: String = "wpml:gimbalPitchRotateAngle"
    const val ELEMENT_GIMBAL_PITCH_ROTATE_ENABLE: String = "wpml:gimbalPitchRotateEnable"
    const val ELEMENT_GIMBAL_PORT: String = "wpml:gimbalPort"
    const val ELEMENT_GIMBAL_ROLL_ROTATE_ANGLE: String = "wpml:gimbalRollRotateAngle"
    const val ELEMENT_GIMBAL_ROLL_ROTATE_ENABLE: String = "wpml:gimbalRollRotateEnable"
    const val ELEMENT_GIMBAL_ROTATE_MODE: String = "wpml:gimbalRotateMode"
    const val ELEMENT_GIMBAL_ROTATE_TIME: String = "wpml:gimbalRotateTime"
    const val ELEMENT_GIMBAL_ROTATE_TIME_ENABLE: String = "wpml:gimbalRotateTimeEnable"
    const val ELEMENT_GIMBAL_YAW_ROTATE_ANGLE: String = "wpml:gimbalYawRotateAngle"
    const val ELEMENT_GIMBAL_YAW_ROTATE_ENABLE: String = "wpml:gimbalYawRotateEnable"
    const val ELEMENT_GLOBAL_HEIGHT: String = "wpml:globalHeight"
    /**
     * RTH stays in capitals inside the string.
     */
    const val ELEMENT_GLOBAL_RTH_HEIGHT: String = "wpml:globalRTHHeight"
    const val ELEMENT_GLOBAL_SHOOT_HEIGHT: String = "wpml:globalShootHeight"
    const val ELEMENT_GLOBAL_TRANSITIONAL_SPEED: String = "wpml:globalTransitionalSpeed"
    const val ELEMENT_GLOBAL_USE_STRAIGHT_LINE: String = "wpml:globalUseStraightLine"
    const val ELEMENT_GLOBAL_WAYPOINT_HEADING_PARAM: String = "wpml:globalWaypointHeadingParam"
    const val ELEMENT_GLOBAL_WAYPOINT_TURN_MODE: String = "wpml:globalWaypointTurnMode"
    const val ELEMENT_HEIGHT: String = "wpml:height"
    const val ELEMENT_HEIGHT_MODE: String = "wpml:heightMode"
    const val ELEMENT_HOVER_TIME: String = "wpml:hoverTime"
    const val ELEMENT_IMAGE_HEIGHT: String = "wpml:imageHeight"
    const val ELEMENT_IMAGE_WIDTH: String = "wpml:imageWidth"
    const val ELEMENT_INCLINED_CAMERA_OVERLAP_H: String = "wpml:inclinedCameraOverlapH"
    const val ELEMENT_INCLINED_CAMERA_OVERLAP_W: String = "wpml:inclinedCameraOverlapW"
    const val ELEMENT_INDEX: String = "wpml:index"
    const val ELEMENT_IS_INFINITE_FOCUS: String = "wpml:isInfiniteFocus"
    const val ELEMENT_IS_POINT_FOCUS: String = "wpml:isPointFocus"
    const val ELEMENT_IS_REALTIME_SURFACE_FOLLOW: String = "wpml:isRealtimeSurfaceFollow"
    const val ELEMENT_IS_RISKY: String = "wpml:isRisky"
    /**
     * An unprefixed KML name. In KML a Polygon holds outerBoundaryIs, which holds a LinearRing,
     * whose coordinates element lists the ring's points.
     */
    const val ELEMENT_LINEAR_RING: String = "LinearRing"
    const val ELEMENT_MARGIN: String = "wpml:margin"
    const val ELEMENT_MIN_SHOOT_INTERVAL: String = "wpml:minShootInterval"
    const val ELEMENT_MISSION_CONFIG: String = "wpml:missionConfig"
    const val ELEMENT_MODEL_COLORING_ENABLE: String = "wpml:modelColoringEnable"
    const val ELEMENT_ORIENTED_CAMERA_TYPE: String = "wpml:orientedCameraType"
    const val ELEMENT_ORIENTED_FILE_PATH: String = "wpml:orientedFilePath"
    const val ELEMENT_ORIENTED_FILE_SIZE: String = "wpml:orientedFileSize"
    const val ELEMENT_ORIENTED_PHOTO_MODE: String = "wpml:orientedPhotoMode"
    const val ELEMENT_ORTHO_CAMERA_OVERLAP_H: String = "wpml:orthoCameraOverlapH"
    const val ELEMENT_ORTHO_CAMERA_OVERLAP_W: String = "wpml:orthoCameraOverlapW"
    /**
     * Starts with a lower-case letter, unlike Polygon and LinearRing, and carries no prefix.
     */
    const val ELEMENT_OUTER_BOUNDARY_IS: String = "outerBoundaryIs"
    const val ELEMENT_OVERLAP: String = "wpml:overlap"
    /**
     * The PAYLOAD_ part of this and the following metering, return, sampling, scanning, focus and
     * image-format constants exists only in the Kotlin names. The strings are, for example,
     * "wpml:dewarpingEnable" and "wpml:focusMode".
     */
    const val ELEMENT_PAYLOAD_DEWARPING_ENABLE: String = "wpml:dewarpingEnable"
    const val ELEMENT_PAYLOAD_FOCUS_MODE: String = "wpml:focusMode"
    const val ELEMENT_PAYLOAD_IMAGE_FORMAT: String = "wpml:imageFormat"
    const val ELEMENT_PAYLOAD_INFO: String = "wpml:payloadInfo"
    const val ELEMENT_PAYLOAD_INFO_ENUM_VALUE: String = "wpml:payloadEnumValue"
    /**
     * Shares its value with ELEMENT_PAYLOAD_POSITION_INDEX below. Both resolve to
     * "wpml:payloadPositionIndex", so the two names cannot be told apart when matching.
     */
    const val ELEMENT_PAYLOAD_INFO_POSITION_INDEX: String = "wpml:payloadPositionIndex"
    const val ELEMENT_PAYLOAD_INFO_SUB_ENUM_VALUE: String = "wpml:payloadSubEnumValue"
    const val ELEMENT_PAYLOAD_LENS_INDEX: String = "wpml:payloadLensIndex"
    const val ELEMENT_PAYLOAD_METERING_MODE: String = "wpml:meteringMode"
    const val ELEMENT_PAYLOAD_PARAM: String = "wpml:payloadParam"
    const val ELEMENT_PAYLOAD_POSITION_INDEX: String = "wpml:payloadPositionIndex"
    const val ELEMENT_PAYLOAD_RETURN_MODE: String = "wpml:returnMode"
    const val ELEMENT_PAYLOAD_SAMPLING_RATE: String = "wpml:samplingRate"
    const val ELEMENT_PAYLOAD_SCANNING_MODE: String = "wpml:scanningMode"
    /**
     * Placemark, Point, coordinates and Polygon are unprefixed KML names, unlike the wpml: entries
     * around them.
     */
    const val ELEMENT_PLACEMARK: String = "Placemark"
    const val ELEMENT_POINT: String = "Point"
    /**
     * This is the lower-case KML coordinates element. Its text content is longitude,latitude with
     * an optional altitude, comma-separated.
     */
    const val ELEMENT_POINT_COORDINATES: String = "coordinates"
    const val ELEMENT_POLYGON: String = "Polygon"
    const val ELEMENT_POSITIONING_TYPE: String = "wpml:positioningType"
    const val ELEMENT_SHOOT_TYPE: String = "wpml:shootType"
    const val ELEMENT_SMART_OBLIQUE_CYCLE_MODE: String = "wpml:smartObliqueCycleMode"
    const val ELEMENT_SMART_OBLIQUE_ENABLE: String = "wpml:smartObliqueEnable"
    const val ELEMENT_SMART_OBLIQUE_EULER_PITCH: String = "wpml:smartObliqueEulerPitch"
    const val ELEMENT_SMART_OBLIQUE_EULER_ROLL: String = "wpml:smartObliqueEulerRoll"
    const val ELEMENT_SMART_OBLIQUE_EULER_YAW: String = "wpml:smartObliqueEulerYaw"
    const val ELEMENT_SMART_OBLIQUE_GIMBAL_PITCH: String = "wpml:smartObliqueGimbalPitch"
    const val ELEMENT_SMART_OBLIQUE_POINT: String = "wpml:smartObliquePoint"
    const val ELEMENT_SMART_OBLIQUE_RUNNING_TIME: String = "wpml:smartObliqueRunningTime"
    const val ELEMENT_SMART_OBLIQUE_STAY_TIME: String = "wpml:smartObliqueStayTime"
    const val ELEMENT_START_ACTION_GROUP: String = "wpml:startActionGroup"
    const val ELEMENT_SURFACE_FOLLOW_MODE_ENABLE: String = "wpml:surfaceFollowModeEnable"
    const val ELEMENT_SURFACE_RELATIVE_HEIGHT: String = "wpml:surfaceRelativeHeight"
    const val ELEMENT_TAKE_OFF_REF_POINT: String = "wpml:takeOffRefPoint"
    /**
     * AGL stays in capitals inside the string.
     */
    const val ELEMENT_TAKE_OFF_REF_POINT_AGL_HEIGHT: String = "wpml:takeOffRefPointAGLHeight"
    const val ELEMENT_TAKE_OFF_SECURITY_HEIGHT: String = "wpml:takeOffSecurityHeight"
    const val ELEMENT_TARGET_ANGLE: String = "wpml:targetAngle"
    const val ELEMENT_TEMPLATE_ID: String = "wpml:templateId"
    const val ELEMENT_TEMPLATE_TYPE: String = "wpml:templateType"
    const val ELEMENT_TRANSITIONAL_SPEED: String = "wpml:transitionalSpeed"
    const val ELEMENT_UPDATE_TIME: String = "wpml:updateTime"
    /**
     * These four names match their strings word for word, for example "wpml:useGlobalSpeed".
     */
    const val ELEMENT_USE_GLOBAL_HEIGHT: String = "wpml:useGlobalHeight"
    const val ELEMENT_USE_GLOBAL_PAYLOAD_LENS_INDEX: String = "wpml:useGlobalPayloadLensIndex"
    const val ELEMENT_USE_GLOBAL_SPEED: String = "wpml:useGlobalSpeed"
    const val ELEMENT_USE_GLOBAL_TRANSITIONAL_SPEED: String = "wpml:useGlobalTransitionalSpeed"
    /**
     * Here and in ELEMENT_USE_TURN_PARAM the Kotlin name drops "Global", while the strings are
     * "wpml:useGlobalHeadingParam" and "wpml:useGlobalTurnParam".
     */
    const val ELEMENT_USE_HEADING_PARAM: String = "wpml:useGlobalHeadingParam"
    const val ELEMENT_USE_STRAIGHT_LINE: String = "wpml:useStraightLine"
    const val ELEMENT_USE_TURN_PARAM: String = "wpml:useGlobalTurnParam"
    /**
     * Holds the same string as ELEMENT_COORDINATE_SYS_PARAM above.
     */
    const val ELEMENT_WAYLINE_COORDINATE_SYSTEM: String = "wpml:waylineCoordinateSysParam"
    const val ELEMENT_WAYLINE_ID: String = "wpml:waylineId"
    const val ELEMENT_WAYPOINT_GIMBAL_HEADING_PARAM: String = "wpml:waypointGimbalHeadingParam"
    const val ELEMENT_WAYPOINT_GIMBAL_PITCH_ANGLE: String = "wpml:waypointGimbalPitchAngle"
    const val ELEMENT_WAYPOINT_GIMBAL_YAW_ANGLE: String = "wpml:waypointGimbalYawAngle"
    const val ELEMENT_WAYPOINT_HEADING_ANGLE: String = "wpml:waypointHeadingAngle"
    const val ELEMENT_WAYPOINT_HEADING_ANGLE_ENABLE: String = "wpml:waypointHeadingAngleEnable"
    const val ELEMENT_WAYPOINT_HEADING_MODE: String = "wpml:waypointHeadingMode"
    /**
     * Three similar strings exist and each is a separate element:
     * "wpml:globalWaypointHeadingParam", "wpml:waypointGimbalHeadingParam" and this
     * "wpml:waypointHeadingParam".
     */
    const val ELEMENT_WAYPOINT_HEADING_PARAM: String = "wpml:waypointHeadingParam"
    const val ELEMENT_WAYPOINT_HEADING_PATH_MODE: String = "wpml:waypointHeadingPathMode"
    /**
     * Poi is written in mixed case here and in "wpml:waypointPoiPoint".
     */
    const val ELEMENT_WAYPOINT_HEADING_POI_INDEX: String = "wpml:waypointHeadingPoiIndex"
    const val ELEMENT_WAYPOINT_POI_POINT: String = "wpml:waypointPoiPoint"
    const val ELEMENT_WAYPOINT_SPEED: String = "wpml:waypointSpeed"
    const val ELEMENT_WAYPOINT_TURN_DAMPING_DIST: String = "wpml:waypointTurnDampingDist"
    const val ELEMENT_WAYPOINT_TURN_MODE: String = "wpml:waypointTurnMode"
    /**
     * A separate element from "wpml:useGlobalTurnParam" (ELEMENT_USE_TURN_PARAM) and
     * "wpml:globalWaypointTurnMode", despite the shared words.
     */
    const val ELEMENT_WAYPOINT_TURN_PARAM: String = "wpml:waypointTurnParam"
}
