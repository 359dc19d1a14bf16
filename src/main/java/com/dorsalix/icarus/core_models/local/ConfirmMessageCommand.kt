/*
 * Exposes the same confirmation tokens as ConfirmMessage, as compile-time string constants for
 * code that handles the raw string instead of the enum.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Each const val is inlined at compile time, so it can be used in annotation arguments and in when
 * branches over a String. Every constant equals the SerializedName of the ConfirmMessage entry
 * with the same name.
 */
object ConfirmMessageCommand {
    const val CONFIRM_TAKE_OFF_WARNING = "confirm_take_off_warning"
    const val CONFIRM_TAKE_OFF = "confirm_take_off"
    const val CONFIRM_LAND = "confirm_land"
    const val CONFIRM_LANDING_CANCEL = "confirm_landing_cancel"
    const val CONFIRM_RETURN_HOME = "confirm_return_home"
    const val CONFIRM_CANCELING_RETURN_HOME = "confirm_canceling_return_home"
    const val CONFIRM_START_MISSION = "confirm_start_mission"
    const val CONFIRM_END_MISSION = "confirm_end_mission"
    const val CONFIRM_END_MISSION_START_NEW = "confirm_end_mission_start_new"
    const val CONFIRM_REMOTE_CAM_CONTROL = "confirm_remote_cam_control"
    const val CONFIRM_REMOTE_FULL_CONTROL = "confirm_remote_full_control"
    const val CONFIRM_LOW_TO_GROUND_LANDING = "confirm_low_to_ground_landing"
    const val CONFIRM_ARUCO_LANDING_ERROR = "confirm_aruco_landing_error"

    /**
     * Separate wire token from [CONFIRM_ARUCO_LANDING_ERROR].
     */
    const val CONFIRM_ARUCO_LANDING_TIME_ELAPSED = "confirm_aruco_landing_time_elapsed"
}
