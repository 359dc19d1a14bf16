/*
 * Gives each hamburger-drawer entry, section header and separator a Long constant, grouped loosely
 * by feature with gaps and out-of-order values. Because these are const vals, each value is copied
 * into its use sites at compile time, so changing one means recompiling the callers. Numbers are
 * not unique across the object: many item IDs equal section-header IDs, so code that matches by
 * value cannot tell such pairs apart.
 */
package com.dorsalix.icarus.ui_drawer

/**
 * Centralized definition of all hamburger drawer IDs
 */
internal object DrawerIds {

    // Main UI items
    const val DRAWER_REMOTE_CONTROL_ID = 1L
    const val DRAWER_MISSIONS_ID = 2L
    const val DRAWER_STREAM_ID = 3L
    const val DRAWER_MEDIA_SYNC_ID = 4L
    const val DRAWER_ACCESS_LEVEL_ID = 5L
    const val DRAWER_ON_SCREEN_CONTROL_ID = 6L
    const val DRAWER_AL_NO_BROADCAST_ID = 7L
    const val DRAWER_MISSIONS_LOAD_ID = 8L
    const val DRAWER_STREAM_MODE_ID = 9L
    const val DRAWER_STREAM_MODE_AUDIO_ID = 10L
    const val DRAWER_MEDIA_SYNC_AD_ID = 11L
    const val DRAWER_HEADER_ID = 12L
    const val DRAWER_FOOTER_ID = 13L
    const val DRAWER_BACK_ID = 14L
    const val DRAWER_CONTROLS_ID = 15L
    const val DRAWER_AL_BROADCAST_LIVE_ID = 16L
    const val DRAWER_AL_BROADCAST_REMOTE_CAMERA_ID = 17L
    const val DRAWER_AL_BROADCAST_REMOTE_CONTROL_ID = 18L
    const val DRAWER_MISSIONS_START_ID = 19L
    /**
     * Items 20 through 24, from this one to DRAWER_RESUME_MISSION, reuse the numbers of
     * DRAWER_SECTION_MAIN, _RC, _WAYPOINT_MISSIONS, _STREAM and _MEDIA. In a Kotlin when over an
     * ID, 20 matches whichever of DRAWER_SWAP_STEAM_SOURCE or DRAWER_SECTION_MAIN is listed first.
     */
    const val DRAWER_SWAP_STEAM_SOURCE = 20L
    const val DRAWER_CURRENT_MISSION = 21L
    const val DRAWER_PAUSE_MISSION = 22L
    const val DRAWER_ABORT_MISSION = 23L
    const val DRAWER_RESUME_MISSION = 24L

    // Section headers
    const val DRAWER_SECTION_MAIN = 20L
    const val DRAWER_SECTION_RC = 21L
    const val DRAWER_SECTION_WAYPOINT_MISSIONS = 22L
    const val DRAWER_SECTION_STREAM = 23L
    /**
     * 25 and 26 are also DRAWER_STREAM_MODE_RTC and DRAWER_STREAM_MODE_RTMP below, so this block
     * holds stream-mode items as well as headers, whatever its heading says.
     */
    const val DRAWER_SECTION_CONTROLS = 25L
    const val DRAWER_SECTION_ACCESS_LEVEL = 26L
    /**
     * Declared after 26 although its value is 24.
     */
    const val DRAWER_SECTION_MEDIA = 24L
    const val DRAWER_STREAM_MODE_RTC = 25L
    const val DRAWER_STREAM_MODE_RTMP = 26L
    const val DRAWER_STREAM_MODE_DISABLED = 27L
    const val DRAWER_SECTION_STREAM_MODE = 28L
    const val DRAWER_SECTION_REMOTE_CONTROLLER = 29L
    /**
     * 30 is also DRAWER_SECTION_MISSIONS_TYPE on the next line. 31 is shared the same way by the
     * gimbal settings header and DRAWER_MEDIA_AUTO_UPLOAD.
     */
    const val DRAWER_STREAM_INFO = 30L
    const val DRAWER_SECTION_MISSIONS_TYPE = 30L
    const val DRAWER_SECTION_GIMBAL_SETTINGS = 31L
    const val DRAWER_MEDIA_AUTO_UPLOAD = 31L
    /**
     * 38 and 39 sit between DRAWER_SECTION_LTE (37) and 40, filling numbers the other headers
     * skip.
     */
    const val DRAWER_SECTION_AUX_TOP_LIGHT = 38L
    const val DRAWER_SECTION_AUX_BOTTOM_LIGHT = 39L

    // Media sync actions
    const val DRAWER_MEDIA_START_UPLOAD = 32L
    /**
     * Each media action from 32 to 34 shares its number with the gimbal or stream settings header
     * declared right after it.
     */
    const val DRAWER_SECTION_GIMBAL_MOVEMENT_PROFILE = 32L
    const val DRAWER_MEDIA_START_DOWNLOAD = 33L
    const val DRAWER_SECTION_GIMBAL_MODE = 33L
    const val DRAWER_MEDIA_SESSIONS = 34L
    const val DRAWER_SECTION_STREAM_SETTINGS = 34L
    const val DRAWER_SECTION_DRONE_SETTINGS = 35L
    const val DRAWER_SECTION_UI_SETTINGS = 36L
    const val DRAWER_SECTION_LTE = 37L
    /**
     * 40 is shared with DRAWER_SECTION_LRF. The LRF work-mode header's 41 is also
     * DRAWER_MEDIA_DELETE_FLAG further down.
     */
    const val DRAWER_MEDIA_SYNC_ALL = 40L
    const val DRAWER_SECTION_LRF = 40L
    const val DRAWER_SECTION_LRF_WORK_MODE = 41L
    const val DRAWER_SECTION_STREET_VIEW_SETTINGS = 42L
    const val DRAWER_SECTION_DYNAMIC_GEOFENCE = 43L

    //Streaming settings items
    const val DRAWER_SCREEN_SHARE_ENABLE = 45L

    //Drone settings items
    const val DRAWER_REMOTE_CONTROLLER = 47L
    const val DRAWER_RESTART_MISSION = 48L

    // Gimbal settings items
    const val DRAWER_GIMBAL_SETTINGS = 49L
    const val DRAWER_GIMBAL_MODE = 51L
    const val DRAWER_GIMBAL_MODE_FREE = 52L
    const val DRAWER_GIMBAL_MODE_YAW_FOLLOW = 53L
    const val DRAWER_GIMBAL_MODE_FPV = 54L
    const val DRAWER_MISSION_WAYPOINT = 55L
    /**
     * Declared after 51–54 but numbered 50, which puts it between DRAWER_GIMBAL_SETTINGS (49) and
     * DRAWER_GIMBAL_MODE (51).
     */
    const val DRAWER_GIMBAL_RESET = 50L
    const val DRAWER_MEDIA_DELETE_FLAG = 41L
    const val DRAWER_GIMBAL_MOVEMENT_PROFILE = 60L
    const val DRAWER_GIMBAL_MOVEMENT_PROFILE_FAST = 61L
    const val DRAWER_GIMBAL_MOVEMENT_PROFILE_MEDIUM = 62L
    const val DRAWER_GIMBAL_MOVEMENT_PROFILE_SLOW = 63L
    const val DRAWER_GIMBAL_MOVEMENT_PROFILE_RESTORE = 64L

    /**
     * 55–59 fill the gap between the gimbal mode items and the movement profile group (60–64), and
     * they mix mission, stream and reboot items.
     */
    const val DRAWER_MISSION_HOTPOINT = 56L
    const val DRAWER_MISSION_INSPECTION = 57L
    const val DRAWER_STREAM_MODE_REMOTE_AUDIO_ID = 58L
    const val DRAWER_REBOOT = 59L
    // RTC selection
    const val DRAWER_STREAM_MODE_RTC_NATIVE = 65L
    const val DRAWER_RTK = 66L
    const val DRAWER_STREAM_VIDEO_SETTINGS = 67L
    // Video resolution items
    const val DRAWER_STREAM_VIDEO_SETTINGS_FULL_HD = 68L
    const val DRAWER_STREAM_VIDEO_SETTINGS_HD = 69L
    const val DRAWER_STREAM_VIDEO_SETTINGS_480 = 70L
    const val DRAWER_STREAM_VIDEO_SETTINGS_360 = 71L
    const val DRAWER_STREAM_VIDEO_SETTINGS_240 = 72L
    /**
     * 78 comes after the separators at 76 and 77, though it is declared before them.
     */
    const val DRAWER_STREAM_PROXY = 78L
    // Video frame rate items
    const val DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_30 = 73L
    const val DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_15 = 74L
    const val DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_10 = 75L
    /**
     * Separators draw their IDs from the same sequence as selectable items, right after the last
     * frame rate (75).
     */
    const val DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_SEPARATOR = 76L
    const val DRAWER_STREAM_VIDEO_SETTINGS_RESOLUTION_SEPARATOR = 77L
    const val DRAWER_COMPASS_CALIBRATION = 79L
    const val DRAWER_REMOTE_ID = 80L
    const val DRAWER_MEDIA_CLEAN_TEMP_FILES = 81L
    const val DRAWER_FLIGHT_LOGS = 82L
    const val DRAWER_UPDATE = 83L
    const val DRAWER_MEASUREMENT_SYSTEM = 84L
    const val DRAWER_HOME_POINT = 85L
    const val DRAWER_DRONE_SETTINGS = 86L
    const val DRAWER_NAVIGATION_LIGHT_LED = 87L
    const val DRAWER_FRONT_LED = 88L
    const val DRAWER_STATUS_LED = 89L
    const val DRAWER_REAR_LED = 90L
    const val DRAWER_RESTART_VIDEO_FEED = 91L

    //UI settings items
    const val DRAWER_UI_SETTINGS = 92L
    const val DRAWER_UI_SETTINGS_FULLSCREEN = 93L
    const val DRAWER_UI_SETTINGS_FULLSCREEN_TOP_PANEL = 94L
    const val DRAWER_UI_SETTINGS_HOME_INDICATOR = 95L
    /**
     * A media item numbered in the middle of the UI settings run.
     */
    const val DRAWER_MEDIA_MAPPING_NOT_COMPLETED = 96L
    const val DRAWER_UI_MAP_AUTO_ZOOM_AFTER_DELAY = 97L
    const val DRAWER_UI_MAP_AUTO_ZOOM_DELAY = 98L
    const val DRAWER_UI_MAP_MAX_ZOOM = 99L
    const val DRAWER_UI_HOME_POINT_VERTICAL_AXIS_ENABLE = 100L
    const val DRAWER_UI_MINIMISE_MISSION_VIEW_WIDTH_WHEN_EXECUTING = 101L
    const val DRAWER_UI_RC_DRONE_LATERAL_DISTANCE_ENABLE = 102L
    const val DRAWER_UI_CUSTOM_MESSAGE_BUTTON_ENABLE = 105L
    const val DRAWER_DRONE_SETTINGS_AUX_LIGHT_TOP = 106L
    const val DRAWER_DRONE_SETTINGS_AUX_LIGHT_BOTTOM = 107L
    const val DRAWER_DRONE_SETTINGS_AUX_LIGHT_AUTO = 108L
    const val DRAWER_DRONE_SETTINGS_AUX_LIGHT_ON = 109L
    const val DRAWER_DRONE_SETTINGS_AUX_LIGHT_OFF = 110L
    const val DRAWER_DRONE_SETTINGS_AUX_LIGHT_BEACON = 111L
    /**
     * This RTC variant sits after the aux light items, not next to DRAWER_STREAM_MODE_RTC (25) or
     * DRAWER_STREAM_MODE_RTC_NATIVE (65).
     */
    const val DRAWER_STREAM_MODE_RTC_WHIP = 112L
    const val DRAWER_UI_SETTINGS_PRIMARY_FLIGHT_DISPLAY = 113L
    const val DRAWER_UI_SETTINGS_USING_DJI_TELEMETRY_VIEW = 114L
    const val DRAWER_UI_SETTINGS_AUTO_OPEN_ATLAS_MENU_ON_MAP_FULLSCREEN = 115L
    const val DRAWER_UI_SETTINGS_SHOW_TELEMETRY_MAP_FULLSCREEN = 116L

    const val DRAWER_INTERNAL_FILES = 117L

    const val DRAWER_MAIN_LRF = 118L
    /**
     * Declared before 119–121 but numbered 122. The work-mode values then resume at 124.
     */
    const val DRAWER_LRF_TARGET_DISTANCE = 122L
    const val DRAWER_LRF_ENABLE_TOGGLE = 119L
    const val DRAWER_LRF_WORK_MODE = 120L
    const val DRAWER_LRF_STATE = 121L
    const val DRAWER_LRF_WORK_MODE_ALWAYS_ON = 124L
    const val DRAWER_LRF_WORK_MODE_ON_DEMAND = 125L

    /**
     * In the street view group (126–138), each SHOW toggle has an opacity ID one higher. For
     * example, 129 shows waypoints and 130 sets their opacity.
     */
    const val DRAWER_UI_SETTINGS_STREET_VIEW_SETTINGS = 126L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_ENABLED = 127L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY = 128L

    const val DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_WAYPOINTS = 129L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY = 130L

    const val DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_DRONE_PATH = 131L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY = 132L

    const val DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_ATLAS_ASSETS = 133L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY = 134L

    const val DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_MAX_DISTANCE_LIMIT = 135L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY = 136L

    const val DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_SINGLE_POINTS = 137L
    const val DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY = 138L

    const val DRAWER_UI_SETTINGS_AUTO_ENABLE_GRID_ON_SI_SELECT = 139L

    /**
     * This group (140–143) belongs under the header DRAWER_SECTION_DYNAMIC_GEOFENCE, numbered 43.
     */
    const val DRAWER_MAIN_DYNAMIC_GEOFENCE = 140L
    const val DRAWER_DYNAMIC_GEOFENCE_ENABLED = 141L
    const val DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT = 142L
    const val DRAWER_DYNAMIC_GEOFENCE_SCOPE = 143L

    /**
     * 144 is the highest value here, so a new ID above 144 repeats none of these numbers.
     */
    const val DRAWER_UI_SETTINGS_SHOW_BUTTONS_LABELS_IN_MAIN_SCREEN = 144L

    /**
     * Declared last but numbered 103 and 104, filling the gap the UI settings leave between 102
     * and 105.
     */
    const val DRAWER_MAIN_LTE = 103L

    const val DRAWER_LTE_ITEM = 104L


}
