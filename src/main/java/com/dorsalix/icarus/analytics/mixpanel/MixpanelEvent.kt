/*
 * Declares the fixed set of analytics events as enum constants, each pairing a Kotlin identifier
 * with the exact snake_case string held in eventName. A constant's eventName is the name to
 * report, and the enum holds no state and has no members beyond that field and what every Kotlin
 * enum gets, such as values() and valueOf(). The string, not the constant's name, is the reported
 * name, and several constants differ from their strings. Renaming a constant keeps the reported
 * name, while editing a string puts later data under a different event name from earlier data. The
 * section comments only group entries for reading and have no effect at runtime.
 */
package com.dorsalix.icarus.analytics.mixpanel

/**
 * Typed catalog of Mixpanel analytics events.
 *
 * Each entry carries its raw Mixpanel event name as [eventName] (snake_case), so event names
 * live in one place instead of being passed around as free-form strings.
 */
enum class MixpanelEvent(val eventName: String) {

    // ── Drone mission lifecycle ────────────────────────────────────────────────
    MISSION_MISSION_STARTED("mission_mission_started"),
    /**
     * The mission group doubles its prefix in both the constant and the string, so
     * MISSION_MISSION_PAUSED sends "mission_mission_paused", while MISSION_LIST_LOADED below keeps
     * a single prefix in both.
     */
    MISSION_MISSION_PAUSED("mission_mission_paused"),
    MISSION_MISSION_RESUMED("mission_mission_resumed"),
    MISSION_MISSION_FINISHED("mission_mission_finished"),
    MISSION_MISSION_SELECTED_REMOTELY("mission_mission_selected_remotely"),
    MISSION_MISSION_SELECTED("mission_mission_selected"),
    MISSION_LIST_LOADED("mission_list_loaded"),

    // ── Flight task lifecycle ──────────────────────────────────────────────────
    TASK_STARTED("task_task_started"),
    /**
     * Here the constant has one TASK_ prefix but the string doubles it, so TASK_FINISHED reports
     * "task_task_finished". Code that built the string from name().lowercase() would get
     * "task_finished" and not match.
     */
    TASK_FINISHED("task_task_finished"),
    TASK_SELECTED("task_task_selected"),
    /**
     * The flight-path entries drop the doubling, so TASK_FLIGHT_PATH_STARTED maps to
     * "task_flight_path_started" with one "task_".
     */
    TASK_FLIGHT_PATH_STARTED("task_flight_path_started"),
    TASK_FLIGHT_PATH_FINISHED("task_flight_path_finished"),
    TASK_FLIGHT_PATH_SELECTED("task_flight_path_selected"),
    /**
     * The history entries double the prefix only in the string again, so TASK_HISTORY_SAVED
     * reports "task_task_history_saved".
     */
    TASK_HISTORY_SAVED("task_task_history_saved"),
    TASK_HISTORY_LOADED("task_task_history_loaded"),
    TASK_LIST_LOADED("task_list_loaded"),

    // ── Geofence ──────────────────────────────────────────────────────────────
    GEOFENCE_GEOFENCE_VIOLATION("geofence_geofence_violation"),
    GEOFENCE_GEOFENCE_RTH_CANCELED("geofence_geofence_rth_canceled"),
    GEOFENCE_GEOFENCE_START_BLOCKED("geofence_geofence_start_blocked"),

    // ── Drone availability ────────────────────────────────────────────────────
    DRONE_DRONE_TAKEOFF("drone_drone_takeoff"),
    DRONE_DRONE_LANDED("drone_drone_landed"),
    /**
     * Unlike the two entries above, these use a single "drone_" prefix in the string as well as in
     * the name.
     */
    DRONE_GOHOME_STARTED("drone_gohome_started"),
    DRONE_LANDING_STARTED("drone_landing_started"),

    // ── Streaming ────────────────────────────────────────────────────────────
    STREAMING_STREAM_STARTED("streaming_stream_started"),
    STREAMING_STREAM_STOPPED("streaming_stream_stopped"),

    // ── Media / SD sync ──────────────────────────────────────────────────────
    MEDIA_SYNC_STARTED("media_sync_started"),
    MEDIA_SYNC_FINISHED("media_sync_finished"),

    // ── Auth ─────────────────────────────────────────────────────────────────
    AUTH_USER_SIGNED_IN("auth_user_signed_in"),
    AUTH_USER_SIGNED_OUT("auth_user_signed_out"),
    AUTH_TEAM_CHANGED("auth_team_changed"),

    // ── Navigation / menu ────────────────────────────────────────────────────
    MENU_OPENED("menu_opened"),
    MENU_ITEM_SELECTED("menu_item_selected"),

    // ── Camera overlay ───────────────────────────────────────────────────────
    CAMERA_LENS_SWAPPED("camera_lens_swapped"),

    // ── Flight panels ─────────────────────────────────────────────────────────
    FLIGHT_TASKS_PANEL_OPENED("flight_tasks_panel_opened"),
    FLIGHT_TASKS_PANEL_CLOSED("flight_tasks_panel_closed"),
    CHAT_OPENED("chat_opened"),

    // ── Map ──────────────────────────────────────────────────────────────────
    MAP_FULLSCREEN_ENTERED("map_fullscreen_entered"),
    MAP_FULLSCREEN_EXITED("map_fullscreen_exited"),

    // ── Remote sessions ──────────────────────────────────────────────────────
    REMOTE_SESSION_REQUESTED("remote_session_requested"),

    // ── Drone connection ─────────────────────────────────────────────────────
    DRONE_CONNECTED("drone_connected"),

    // ── Positioning ──────────────────────────────────────────────────────────
    RTK_POSITIONING_USED("rtk_positioning_used"),

    // ── Spotlight / POI production features ──────────────────────────────────
    SPOTLIGHT_DRAW_ARMED("spotlight_draw_armed"),
    SPOTLIGHT_DRAW_CANCELED("spotlight_draw_canceled"),
    SPOTLIGHT_MISSION_STARTED("spotlight_mission_started"),
    SPOTLIGHT_MISSION_STOPPED("spotlight_mission_stopped"),
    POI_MISSION_STARTED("poi_mission_started"),
    POI_MISSION_STOPPED("poi_mission_stopped"),
    POI_LOCK_TOGGLED("poi_lock_toggled"),
    POI_PIN_SET("poi_pin_set"),
    AUTO_SENSING_TOGGLED("auto_sensing_toggled"),
    AUTO_SENSING_TARGET_SELECTED("auto_sensing_target_selected"),

    // ── Camera expert controls / capture ─────────────────────────────────────
    CAMERA_EXPOSURE_MODE_CHANGED("camera_exposure_mode_changed"),
    CAMERA_EXPOSURE_VALUE_CHANGED("camera_exposure_value_changed"),
    CAMERA_AE_LOCK_TOGGLED("camera_ae_lock_toggled"),
    CAMERA_FOCUS_MODE_CHANGED("camera_focus_mode_changed"),
    CAMERA_MANUAL_FOCUS_ADJUSTED("camera_manual_focus_adjusted"),
    CAMERA_TAP_FOCUS_USED("camera_tap_focus_used"),
    CAMERA_ZOOM_CHANGED("camera_zoom_changed"),
    CAMERA_CVI_PANEL_OPENED("camera_cvi_panel_opened"),
    CAMERA_CVI_LENS_TOGGLED("camera_cvi_lens_toggled"),
    CAMERA_CVI_LENS_RESET("camera_cvi_lens_reset"),
    CAMERA_PHOTO_CAPTURED("camera_photo_captured"),
    CAMERA_VIDEO_RECORDING_STARTED("camera_video_recording_started"),
    CAMERA_VIDEO_RECORDING_STOPPED("camera_video_recording_stopped"),
    CAMERA_MODE_SWITCHED("camera_mode_switched"),
    CAMERA_SETTINGS_PANEL_OPENED("camera_settings_panel_opened"),
    CAMERA_SETTING_CHANGED("camera_setting_changed"),

    // ── Thermal ──────────────────────────────────────────────────────────────
    THERMAL_PALETTE_PANEL_OPENED("thermal_palette_panel_opened"),
    THERMAL_PALETTE_SELECTED("thermal_palette_selected"),
    THERMAL_ISOTHERM_TOGGLED("thermal_isotherm_toggled"),
    THERMAL_ISOTHERM_RANGE_CHANGED("thermal_isotherm_range_changed"),
    THERMAL_PIP_TOGGLED("thermal_pip_toggled"),
    THERMAL_SPOT_MEASURED("thermal_spot_measured"),
    THERMAL_REGION_MEASURED("thermal_region_measured"),

    // ── Screen share ──────────────────────────────────────────────────────────
    SCREEN_SHARE_START_REQUESTED("screen_share_start_requested"),
    SCREEN_SHARE_INCIDENT_ID_ENTERED("screen_share_incident_id_entered"),
    SCREEN_SHARE_TAG_ASSIGN_FAILED("screen_share_tag_assign_failed"),
    SCREEN_SHARE_LINK_SHARED("screen_share_link_shared"),
    SCREEN_SHARE_AUDIO_TOGGLED("screen_share_audio_toggled"),

    // ── Streaming / media / remote reliability ────────────────────────────────
    STREAMING_STREAM_FAILED("streaming_stream_failed"),
    REMOTE_SESSION_ENDED("remote_session_ended"),
    MEDIA_SYNC_REQUESTED("media_sync_requested"),
    MEDIA_SYNC_RETRIED("media_sync_retried"),
    MEDIA_SYNC_STALLED("media_sync_stalled"),
    MEDIA_SYNC_CANCELED("media_sync_canceled"),
    MEDIA_SESSION_DELETED("media_session_deleted"),
    AWS_CREDENTIAL_REFRESH_FAILED("aws_credential_refresh_failed"),

    // ── Flight log / mission failure & edge paths ─────────────────────────────
    FLIGHT_LOG_EXPORT_FINISHED("flight_log_export_finished"),
    FLIGHT_LOG_EXPORT_SKIPPED("flight_log_export_skipped"),
    FLIGHT_LOG_SYNC_REQUESTED("flight_log_sync_requested"),
    /**
     * MISSION_START_REQUESTED reports "mission_start_requested" with one prefix, which is distinct
     * from MISSION_MISSION_STARTED's "mission_mission_started", so the two are counted as separate
     * events.
     */
    MISSION_START_REQUESTED("mission_start_requested"),
    MISSION_START_CANCELED("mission_start_canceled"),
    MISSION_UPLOAD_FAILED("mission_upload_failed"),
    MISSION_ERROR("mission_error"),
    MISSION_COMMAND_FAILED("mission_command_failed"),
    MISSION_RESTARTED_FROM_WAYPOINT("mission_restarted_from_waypoint"),
    MISSION_AGL_TRANSFORMATION_FAILED("mission_agl_transformation_failed"),
    TASK_FLIGHT_PATH_FAILED("task_flight_path_failed"),
    GEOFENCE_DYNAMIC_DESCENT_BLOCKED("geofence_dynamic_descent_blocked"),

    /**
     * For the three flight entries below, the string is simply the lowercase of the constant's
     * name.
     */
    FLIGHT_RTH_CANCELED("flight_rth_canceled"),

    FLIGHT_LANDING_CANCELED("flight_landing_canceled"),

    FLIGHT_TAKEOFF_BLOCKED("flight_takeoff_blocked"),

    // ── Left tool panel ──────────────────────────────────────────────────────
    LEFT_PANEL_BUTTON_TAPPED("left_panel_button_tapped"),
    LEFT_PANEL_EXPLAINER_OPENED("left_panel_explainer_opened"),

    // ── Street View + overlay guides ─────────────────────────────────────────
    STREET_VIEW_TOGGLED("street_view_toggled"),
    OVERLAY_GUIDES_TOGGLED("overlay_guides_toggled"),
    OVERLAY_GUIDES_CONFIGURED("overlay_guides_configured"),

    // ── Megaphone ────────────────────────────────────────────────────────────
    MEGAPHONE_PANEL_OPENED("megaphone_panel_opened"),
    MEGAPHONE_BROADCAST_STARTED("megaphone_broadcast_started"),
    MEGAPHONE_BROADCAST_STOPPED("megaphone_broadcast_stopped"),
    MEGAPHONE_FILE_UPLOADED("megaphone_file_uploaded"),

    // ── LRF / camera health warnings ─────────────────────────────────────────
    LRF_TARGET_PINNED("lrf_target_pinned"),
    LRF_READING_ABNORMAL("lrf_reading_abnormal"),

    // ── Auth flow ────────────────────────────────────────────────────────────
    AUTH_SIGN_IN_FAILED("auth_sign_in_failed"),
    AUTH_PASSWORD_RESET_REQUESTED("auth_password_reset_requested"),
    AUTH_SIGN_UP_OPENED("auth_sign_up_opened"),

    // ── Devices / freemium ───────────────────────────────────────────────────
    DEVICE_FLIGHT_SCREEN_ENTERED("device_flight_screen_entered"),
    FREEMIUM_GATE_SHOWN("freemium_gate_shown"),

    // ── Map management ───────────────────────────────────────────────────────
    MAP_HOME_POINT_SET("map_home_point_set"),
    MAP_CUSTOM_LAYER_SAVED("map_custom_layer_saved"),
    MAP_CUSTOM_LAYER_DELETED("map_custom_layer_deleted"),
    MAP_SETTING_CHANGED("map_setting_changed"),
    MAP_STYLE_CHANGED("map_style_changed"),
    /**
     * ATLAS_LAYER_TOGGLED sits under map management but reports with an "atlas_" prefix, so
     * selecting events by "map_" would leave it out.
     */
    ATLAS_LAYER_TOGGLED("atlas_layer_toggled"),

    // ── Settings ─────────────────────────────────────────────────────────────
    RTK_SETTINGS_CHANGED("rtk_settings_changed"),

    // ── Remaining panel / safety telemetry ───────────────────────────────────
    DRONE_DISCONNECTED("drone_disconnected"),

    /**
     * The constant list ends with no trailing semicolon because the enum has no body, so a new
     * entry added after this one needs a comma after MENU_CLOSED(...). Nothing in the enum checks
     * that eventName strings differ, so a new entry must use a string no other entry has, or the
     * two will report as one event.
     */
    MENU_CLOSED("menu_closed")
}
