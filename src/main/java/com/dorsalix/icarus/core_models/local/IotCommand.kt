/*
 * Defines the text commands a remote IoT channel can send and decides which of them may run. Each
 * constant is either a whole command compared for equality or a leading word followed by
 * parameters and matched with startsWith. The parsers in the extension file read those parameters.
 * canExecuteRemoteCommand filters a command by the sender's access level and the hold state.
 * canBeExecutedWithoutDrone marks the commands that need no connected aircraft, and neither check
 * keeps any state.
 */
package com.dorsalix.icarus.core_models.local

class IotCommand {

    companion object {
        const val START_RECORDING_VIDEO = "drone start recording video"
        const val STOP_RECORDING_VIDEO = "drone stop recording video"
        /**
         * This prefix, RESOLUTION and FPS are followed by a value, e.g. "fps 30", so they are
         * matched with startsWith rather than equality.
         */
        const val STREAM_TYPE = "stream type"
        const val RESOLUTION = "resolution"
        const val FPS = "fps"
        const val START_STREAM = "drone start stream"
        const val STOP_STREAM = "drone stop stream"
        const val RESTART_AUTOFLY = "restart autofly"
        const val GIMBAL_ACTIONS = "gimbal move actions"
        const val MOVE_ACTIONS = "move actions"
        const val ZOOM_IN = "drone camera zoom in"
        const val ZOOM_OUT = "drone camera zoom out"
        /**
         * Because "lens" also begins LENS_WIDE, LENS_ZOOM, LENS_THERMAL and LENS_FPV, any prefix
         * check against SET_LENS accepts those four commands too.
         */
        const val SET_LENS = "lens"
        const val LENS_WIDE = "lens wide"
        const val LENS_ZOOM = "lens zoom"
        const val LENS_THERMAL = "lens thermal"
        const val LENS_FPV = "lens fpv"
        const val TAKE_OFF = "drone take off"
        const val SYNC_MEDIA = "drone sync media"
        const val CAMERA_MODE_PHOTO = "drone change camera mode to photo"
        const val CAMERA_MODE_VIDEO_RECORDING = "drone change camera mode to video recording"
        const val CAMERA_MODE_IR = "drone change camera mode to ir"
        const val CAMERA_MODE_VISUAL = "drone change camera mode to visual"
        const val TAKE_PICTURE = "drone take picture"
        const val ROTATE_LEFT = "rotate left"
        const val ROTATE_RIGHT = "rotate right"
        const val MOVE_UP = "move up"
        const val MOVE_DOWN = "move down"
        const val MOVE_LEFT = "move left"
        const val MOVE_RIGHT = "move right"
        const val MOVE_FORWARD = "move forward"
        const val MOVE_BACKWARD = "move backward"
        /**
         * This single word also begins "move up" and "move actions"; moveJoystickParams tells them
         * apart by requiring exactly five tokens with this as the first.
         */
        const val MOVE_JOYSTICK = "move"
        const val MISSION_LOAD = "drone load mission"
        const val MISSION_START = "drone start mission"
        const val MISSION_STOP = "drone stop mission"
        const val MISSION_PAUSE = "drone pause mission"
        const val MISSION_RESUME = "drone resume mission"
        const val MISSION_START_NEW = "drone start new mission"
        const val HOLD_ON = "drone hold"
        const val HOLD_OFF = "drone unhold"
        const val LAND = "drone land"
        const val CONFIRM_LANDING = "drone confirm landing"
        const val CANCEL_LANDING = "drone cancel landing"
        const val CANCEL_GO_HOME = "drone cancel go home"
        const val GO_HOME = "drone go home"
        const val CANCEL_RETURN_HOME = "drone cancel return home"
        const val SEND_IOT_MESSAGE = "send iot message"
        const val TERMINATE_FLIGHT = "terminate flight"
        const val DYNAMIC_GEOFENCE_ON = "change dynamic geofence on"
        const val DYNAMIC_GEOFENCE_OFF = "change dynamic geofence off"
        const val DYNAMIC_GEOFENCE_MIN_HEIGHT = "change dynamic geofence minHeight"
        const val CHANGE_PRECISE_LAND = "precise land"
        const val SET_PRECISE_LAND = "set precise land"
        const val SET_EXPOSURE_MODE = "set exposure mode"
        const val SET_FOCUS_MODE = "set focus mode"
        const val SET_FOCUS_AT = "set focus at"
        const val SET_EXPOSURE_AT = "set exposure at"
        const val SET_MANUAL_FOCUS = "set manual focus"
        const val PUSH_TO_TALK_ACTION = "push to talk"
        const val GIMBAL_RECENTER = "gimbal center"
        const val GIMBAL_UP = "gimbal up"
        const val GIMBAL_DOWN = "gimbal down"
        const val GIMBAL_LEFT = "gimbal left"
        const val GIMBAL_RIGHT = "gimbal right"
        const val SET_MISSION_FINISH_ACTION = "mission finish action"
        const val SET_GIMBAL_MODE = "set gimbal mode"
        const val OBSTACLE_AVOIDANCE_TYPE = "obstacle avoid"

        /**
         * A null command fails every test here except under FULL_CONTROL when not on hold, where
         * the command text is not inspected at all. isHoldOn only affects FULL_CONTROL; the other
         * levels decide from the command alone.
         */
        fun canExecuteRemoteCommand(remoteAccess: RemoteAccess, command: String?, isHoldOn: Boolean) = when (remoteAccess) {
            // While on hold, full control is narrowed to toggling hold, stream start and stop,
            // stream type changes and push to talk, so "drone take off" is refused until hold is
            // released.
            RemoteAccess.FULL_CONTROL -> !isHoldOn
                    || command == HOLD_ON
                    || command == HOLD_OFF
                    || command == START_STREAM
                    || command == STOP_STREAM
                    || command?.startsWith(STREAM_TYPE) == true
                    || command?.startsWith(PUSH_TO_TALK_ACTION) == true

            // Allows camera mode, capture, zoom, gimbal, lens, focus, exposure and stream settings
            // but no flight, mission or movement command; "drone land" returns false here whatever
            // the hold state.
            RemoteAccess.CAMERA_CONTROL -> command == CAMERA_MODE_PHOTO
                    || command == CAMERA_MODE_VIDEO_RECORDING
                    || command == CAMERA_MODE_IR
                    || command == CAMERA_MODE_VISUAL
                    || command == TAKE_PICTURE
                    || command == START_RECORDING_VIDEO
                    || command == STOP_RECORDING_VIDEO
                    || command == ZOOM_IN || command == ZOOM_OUT
                    || command == GIMBAL_RECENTER
                    || command == GIMBAL_UP || command == GIMBAL_DOWN
                    || command == GIMBAL_LEFT || command == GIMBAL_RIGHT
                    || command == START_STREAM
                    || command == STOP_STREAM
                    || command == LENS_WIDE || command == LENS_ZOOM
                    || command == LENS_THERMAL || command == LENS_FPV
                    || command?.startsWith(SET_LENS) == true
                    || command?.startsWith(SET_EXPOSURE_MODE) == true
                    || command?.startsWith(SET_FOCUS_MODE) == true
                    || command?.startsWith(SET_EXPOSURE_AT) == true
                    || command?.startsWith(SET_FOCUS_AT) == true
                    || command?.startsWith(SET_MANUAL_FOCUS) == true
                    || command?.startsWith(RESOLUTION) == true
                    || command?.startsWith(FPS) == true
                    || command?.startsWith(STREAM_TYPE) == true
                    || command?.startsWith(SET_GIMBAL_MODE) == true
                    || command?.startsWith(PUSH_TO_TALK_ACTION) == true

            RemoteAccess.BROADCAST_ONLY -> command == START_STREAM
                    || command == STOP_STREAM
                    || command?.startsWith(RESOLUTION) == true
                    || command?.startsWith(FPS) == true
                    || command?.startsWith(STREAM_TYPE) == true
                    || command?.startsWith(PUSH_TO_TALK_ACTION) == true

            // The narrowest level accepts only the two exact stream toggle strings, so a
            // parameterised command like "fps 30" is refused.
            RemoteAccess.NO_BROADCAST -> command == START_STREAM || command == STOP_STREAM
        }

        /**
         * True for restarting autofly, push to talk and stream start or stop; a null command
         * returns false.
         */
        fun canBeExecutedWithoutDrone(command: String?): Boolean {
            return command == RESTART_AUTOFLY
                    || command?.startsWith(PUSH_TO_TALK_ACTION) == true
                    || command == START_STREAM
                    || command == STOP_STREAM
        }
    }

    constructor()

}
