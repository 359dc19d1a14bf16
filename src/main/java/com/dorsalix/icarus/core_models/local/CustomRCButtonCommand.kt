/*
 * Lists the actions that a custom RC button can be set to, each with a readable label in
 * commandName. name and valueOf use the constant identifier, not commandName, so a label can
 * change without breaking name-based lookups.
 */
package com.dorsalix.icarus.core_models.local

enum class CustomRCButtonCommand(
    val commandName:String
) {
    /**
     * As the first entry, NONE has ordinal 0. Inserting or reordering entries shifts the ordinal
     * of every entry after that point.
     */
    NONE("None"),
    CHANGE_CAMERA_MODE("Photo/video mode"),
    TAKE_PICTURE_OR_START_STOP_RECORDING("Take picture/start or stop recording"),
    START_OR_STOP_STREAM("Start/stop stream"),
    MISSION_START_STOP("Start/stop mission"),
    MISSION_PAUSE_RESUME("Pause/resume mission"),
    SYNC_MEDIA("Sync media"),
    HOLD_ON_OFF("Hold on/off"),
    SWAP_LENS("Swap lens"),
    ZOOM_IN("Zoom in"),
    ZOOM_OUT("Zoom out"),
    GIMBAL_UP("Gimbal up"),
    GIMBAL_DOWN("Gimbal down"),
    GIMBAL_RESET("Gimbal reset"),
    GIMBAL_ANGLE_0_MINUS_90("Gimbal 0/-90"),
    EV_UP("EV +"),
    EV_DOWN("EV -"),
    CONFIRM_ACTION("Confirm action"),
    FULLSCREEN("Toggle fullscreen mode"),
    TOGGLE_MISSION_VIEW("Open/close mission screen"),
    TOGGLE_MAP_FULLSCREEN("Toggle map/video fullscreen"),
    TOGGLE_AUX_BOTTOM_LIGHT("Toggle auxiliary bottom light"),
    TOGGLE_AUX_TOP_LIGHT("Toggle auxiliary top light"),
    TOGGLE_FPV_OVERLAY("Toggle FPV overlay"),
    UPDATE_HOME_WITH_RC_LOCATION("Set RC location as home point"),
    PIN_SET_TO_CURRENT_LOCATION("Set pin to current location"),
    PIN_SET_TO_LRF("Set pin to Laser Range Finder"),
    POI_START_STOP("Start/stop POI mission"),
    POI_LOCK_PITCH("POI: lock gimbal pitch"),
    POI_LOCK_SPEED("POI: lock speed"),
}
