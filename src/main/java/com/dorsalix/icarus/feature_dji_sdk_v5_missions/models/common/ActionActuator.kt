package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

/**
 * value is the exact actuator function string, so spelling and case must stay as they are. The
 * constant names can be renamed freely. The parser matching an actionGroupMode string falls back
 * to a default rather than failing.
 */
enum class ActionActuator(val value: String) {
	TAKE_PHOTO("takePhoto"), // Take photo
	TAKE_PHOTO_FIXED_ANGLE("orientedShoot"), // Take photo at fixed angle
	START_RECORD("startRecord"), // Start Record
	STOP_RECORD("stopRecord"), // Stop Record
	FOCUS("focus"), // focus
	FOCUS_TYPE("setFocusType"), // setFocusType
	ZOOM("zoom"), // zoom
	CUSTOM_DIR_NAME("customDirName"), // Set shooting directory name
	GIMBAL_ROTATE("gimbalRotate"), // Rotate Gimbal
	GIMBAL_ROTATE_EVENLY("gimbalEvenlyRotate"), // Rotate gimbal evenly
	ROTATE_YAW("rotateYaw"), // Rotate aircraft
	HOVER("hover"), // Hover
	START_SMART_OBLIQUE("startSmartOblique"), // start smart oblique photogrammetry
	STOP_SMART_OBLIQUE("stopSmartOblique"), // stop smart oblique photogrammetry

	// Continuous shooting at intervals
	START_CONTINUOUS_SHOOTING("startContinuousShooting"), // Start continuous shooting at intervals
	STOP_CONTINUOUS_SHOOTING("stopContinuousShooting"), // Stop continuous shooting at intervals

	// Interval photography
	START_TIMELAPSE("startTimeLapse"), // Start interval photography
	STOP_TIMELAPSE("stopTimeLapse"), // Stop interval photography
}
