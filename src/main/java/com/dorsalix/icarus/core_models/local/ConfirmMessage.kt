/*
 * Lists the confirmation prompts, each with the snake_case token from its SerializedName
 * annotation that Gson reads and writes in JSON. The tokens match the string constants in
 * ConfirmMessageCommand one for one, so an added or renamed entry here also changes there to keep
 * them equal.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the token rather than the Kotlin name, so a JSON string such as confirm_land
 * becomes CONFIRM_LAND, and a token not listed here deserializes to null.
 */
enum class ConfirmMessage {
    @SerializedName("confirm_take_off_warning") CONFIRM_TAKE_OFF_WARNING,
    @SerializedName("confirm_take_off") CONFIRM_TAKE_OFF,
    @SerializedName("confirm_land") CONFIRM_LAND,
    @SerializedName("confirm_landing_cancel") CONFIRM_LANDING_CANCEL,
    @SerializedName("confirm_return_home") CONFIRM_RETURN_HOME,
    @SerializedName("confirm_canceling_return_home") CONFIRM_CANCELING_RETURN_HOME,
    @SerializedName("confirm_start_mission") CONFIRM_START_MISSION,
    @SerializedName("confirm_end_mission") CONFIRM_END_MISSION,
    @SerializedName("confirm_end_mission_start_new") CONFIRM_END_MISSION_START_NEW,
    @SerializedName("confirm_remote_cam_control") CONFIRM_REMOTE_CAM_CONTROL,
    @SerializedName("confirm_remote_full_control") CONFIRM_REMOTE_FULL_CONTROL,

    @SerializedName("confirm_low_to_ground_landing") CONFIRM_LOW_TO_GROUND_LANDING,

    @SerializedName("confirm_aruco_landing_error") CONFIRM_ARUCO_LANDING_ERROR,

    /**
     * Has its own wire token, separate from [CONFIRM_ARUCO_LANDING_ERROR].
     */
    @SerializedName("confirm_aruco_landing_time_elapsed") CONFIRM_ARUCO_LANDING_TIME_ELAPSED,

}
