/*
 * Lists the action kinds a request can name, such as photo, recording, gimbal, camera and folder
 * steps.
 */
package com.dorsalix.icarus.core_models.rest

enum class Action {

    TAKE_PHOTO,

    TAKE_PHOTO_FIXED_ANGLE,

    START_TIME_INTERVAL_SHOT,

    START_DISTANCE_INTERVAL_SHOT,

    STOP_INTERVAL_SHOT,

    START_RECORD,

    STOP_RECORD,

    AIRCRAFT_YAW,

    GIMBAL_YAW,

    GIMBAL_PITCH,

    GIMBAL_ROTATE,

    GIMBAL_PITCH_EVENLY,

    CAMERA_ZOOM,

    CAMERA_ZOOM_LEVEL,

    CAMERA_FOCUS,

    CREATE_FOLDER,

    HOVER,

    START_SMART_OBLIQUE,

    STOP_SMART_OBLIQUE,

    SET_FOCUS_TYPE,

    START_CONTINUOUS_SHOOTING,

    STOP_CONTINUOUS_SHOOTING,

    START_TIMELAPSE,

    STOP_TIMELAPSE,

    EXPOSURE_COMPENSATION,
}
