/*
 * Defines a flat set of compile-time string constants whose names refer to settings, flags,
 * credentials and fetch timestamps, with feature headings grouping the later entries. The object
 * holds no state and no logic, and callers read these names to choose the entry they want. Each
 * member is a const val, so its string is copied into the calling code at compile time. Editing a
 * value therefore only takes effect in modules that are recompiled afterwards.
 */
package com.dorsalix.icarus.core_datastore

/**
 * A Kotlin object gives one shared instance, but every member here is const, so uses compile to
 * the literal string and never touch the instance. Every string in this object is distinct, and
 * new entries should keep it so, because two constants with equal strings could not be told apart
 * by value.
 */
object DataStoreKeys {
    const val AFL_LAST_CLEANUP_TIME = "afl_last_cleanup_time"
    const val ATLAS_FETCH_TIMESTAMP = "atlas_fetch_timestamp"
    /**
     * The string does not repeat the constant name, so searching the code for one will not find
     * the other. The string is what gets compared, not the name.
     */
    const val AUTO_DELETE_FILES = "auto_delete_after_sync"
    const val AUTOFLY_UI_STATE = "autofly_ui_state"
    const val AIR_SENSE_SHOW_AUTO_POPUP = "air_sense_show_auto_popup"
    const val CURRENT_USER = "current_user"
    /**
     * Buttons 1 to 3 put an underscore before the digit, so the constant CUSTOM_BUTTON1_ACTION
     * maps to "custom_button_1_action".
     */
    const val CUSTOM_BUTTON1_ACTION = "custom_button_1_action"
    const val CUSTOM_BUTTON2_ACTION = "custom_button_2_action"
    const val CUSTOM_BUTTON3_ACTION = "custom_button_3_action"
    const val CUSTOM_BUTTON_R1_ACTION = "custom_button_r1_action"
    const val CUSTOM_BUTTON_R2_ACTION = "custom_button_r2_action"
    const val CUSTOM_BUTTON_R3_ACTION = "custom_button_r3_action"
    const val CUSTOM_BUTTON_L1_ACTION = "custom_button_l1_action"
    const val CUSTOM_BUTTON_L2_ACTION = "custom_button_l2_action"
    const val CUSTOM_BUTTON_L3_ACTION = "custom_button_l3_action"
    /**
     * The 5D strings keep an uppercase "5D" while the rest are lowercase. String equality in
     * Kotlin is case sensitive, so "custom_button_5d_action" would be a different key.
     */
    const val CUSTOM_BUTTON5D_ACTION = "custom_button_5D_action"
    const val CUSTOM_BUTTON5D_LEFT_ACTION = "custom_button_5D_left_action"
    const val CUSTOM_BUTTON5D_RIGHT_ACTION = "custom_button_5D_right_action"
    const val CUSTOM_BUTTON5D_UP_ACTION = "custom_button_5D_up_action"
    const val CUSTOM_BUTTON5D_DOWN_ACTION = "custom_button_5D_down_action"
    const val CURRENT_COMPANY = "current_company"
    const val DEFAULT_MAX_ALTITUDE_SET = "default_max_altitude_set"
    const val DEFAULT_MISSION_CONFIG = "default_mission_config"
    const val DEVICES_FETCH_TIMESTAMP = "devices_fetch_timestamp"
    const val DRONE_SETTINGS_THERMAL_PIP_ZOOM_LINK = "drone_settings_thermal_pip_zoom_link"
    /**
     * Only this string carries a "key_" prefix. The prefix is part of the value, so renaming the
     * constant must not drop it from the string.
     */
    const val EMAIL = "key_email"
    const val FAVORITE_DEVICES = "favorite_devices"
    const val FIRST_FLY_HAPPENED = "first_fly_happened"
    const val IS_AUTO_CONNECT_CHECKED = "is_auto_connect_checked"
    const val IS_DJI_LOGS_COPY_TO_PUBLIC_DONE = "is_dji_logs_copy_to_public_done"
    const val IS_AFL_COPY_TO_PUBLIC_DONE = "is_afl_copy_to_public_done"
    const val JOBS_FETCH_TIMESTAMP = "jobs_fetch_timestamp"
    const val LAST_DRONE_NAME_USED = "last_drone_name_used"
    const val LAST_MISSION_HISTORY_SAVE_TIME = "last_mission_history_save_time"
    const val LAST_RTK_CONFIG_USED_ID = "last_rtk_config_used_id"
    const val LAST_FLIGHT_PATH_IN_PROGRESS_ID = "last_flight_path_in_progress_id"
    const val LAST_TAKE_OFF_TIME = "last_take_off_time"
    const val LOGIN_SESSION_PRESENT = "login_session_present"
    const val LOGS_FILE_CREATION_TIME = "logs_file_creation_time"
    const val MAVLINK_ADDRESS_WIFI = "mavlink_address_wifi"
    const val MAVLINK_ADDRESS_CABLE = "mavlink_address_cable"
    const val MAVLINK_CONNECTION_TYPE = "mavlink_connection_type"
    const val MAVLINK_VIDEO_STREAM_EXPLICIT_URL = "mavlink_video_stream_explicit_url"
    const val MAVLINK_VIDEO_STREAM_URL = "mavlink_video_stream_url"
    const val MAVLINK_WIFI_PASSWORD = "mavlink_wifi_password"
    const val MAVLINK_SSH_USERNAME = "mavlink_ssh_username"
    const val MAVLINK_SSH_PASSWORD = "mavlink_ssh_password"
    const val MISSIONS_FETCH_TIMESTAMP = "missions_fetch_timestamp"
    const val MEGAPHONE_RECENT_FILES = "megaphone_recent_files"
    const val MEGAPHONE_AUTO_PLAY = "megaphone_auto_play"
    const val LEFT_PANEL_HIDDEN = "left_panel_hidden"
    const val LOCAL_AUDIO_MUTED = "local_audio_muted"
    const val OVERLAY_SIZE = "overlay_size"
    const val OVERLAY_THICKNESS = "overlay_thickness"
    const val OVERLAY_COLOR = "overlay_color"
    const val OVERLAYS_SETTINGS = "overlays_settings"
    const val OVERLAYS_VALUE = "overlays_value"
    const val PASSWORD = "password"
    const val PROXY_ON = "proxy_on"
    const val RECENT_STREAM_TAGS = "recent_stream_tags"
    const val REMOTE_AUDIO_MUTED = "remote_audio_muted"
    /**
     * The line break is only layout, and the value is the single literal on the next line.
     */
    const val REMOTE_ID_OPERATOR_REGISTRATION_NUMBER =
        "remote_id_operator_registration_number"
    const val REMOTE_ID_REAL_NAME_TAG = "remote_id_real_name_tag"
    const val REMOTE_ID_REGION_OVERRIDE = "remote_id_region_override"
    const val REMOTE_ID_UA_REGISTRATION_NUMBER = "remote_id_ua_registration_number"
    const val RTK_NTRIP_CONFIG = "rtk_ntrip_config"
    const val SELECTED_DEVICE = "selected_device"
    const val SELECTED_DEVICE_ID = "selected_device_id"
    const val SELECTED_DEVICE_NAME = "selected_device_name"
    const val SENDING_LOGS_ENABLE = "sending_logs_enable"
    const val SENDING_LOGS_LAST_ASKED_TIME = "sending_logs_last_asked_time"
    const val SNOOZED_HEALTH_MESSAGE_CODES = "snoozed_health_message_codes"
    const val STREAM_FPS = "stream_fps"
    const val STREAM_TYPE = "stream_type"
    const val STREAM_RESOLUTION = "stream_resolution"
    /**
     * Only the names are fixed here. The type of value stored under each key, such as a number or
     * text, is decided by the code that uses it.
     */
    const val TASKS_FETCH_TIMESTAMP = "tasks_fetch_timestamp"
    const val TRIAL_EXPIRED_SHOWED = "trial_expired_showed"
    const val USERNAME = "username"
    const val USER_FETCH_TIMESTAMP = "user_fetch_timestamp"
    const val USER_TOKEN = "user_token"
    const val USING_METRIC_SYSTEM = "using_metric_system"
    const val USING_SCREEN_SHARE = "using_screen_share"
    const val UNSAVED_RTK_INPUT = "unsaved_rtk_input"

    // CONFIG
    const val MAP_AUTO_ZOOM_AFTER_DELAY = "map_auto_zoom_after_delay"
    /**
     * From here on, feature headings group the entries instead of the rough alphabetical order
     * above. A new key can go in either part, since the order of declarations has no effect on the
     * values.
     */
    const val MAP_MAX_ZOOM = "map_max_zoom"
    const val MAP_AUTO_ZOOM_DELAY_SEC = "map_auto_zoom_delay_sec"

    // PHOTO CUSTOM MESSAGE
    const val PHOTO_CUSTOM_MESSAGE = "photo_custom_message"
    const val PHOTO_CUSTOM_MESSAGE_HISTORY = "photo_custom_message_history"

    // MEDIA SYNC AND AUTO UPLOAD
    const val MEDIA_AUTO_DOWNLOAD = "media_auto_download"
    const val MEDIA_AUTO_UPLOAD = "media_auto_upload"
    const val MEDIA_SESSION_GROUP = "media_session_group"

    // METADATA
    const val METADATA_SYNC_STATES = "metadata_sync_states"
    /**
     * These two share a "metadata_mapping_" prefix, but the prefix is just part of each literal,
     * and nothing in this object ties the two values together.
     */
    const val METADATA_MAPPING_LAST_MAPPED_PHOTO_TIME = "metadata_mapping_last_mapped_photo_time"
    const val METADATA_MAPPING_COMPLETED = "metadata_mapping_completed"

    // IMPORTED
    const val NOT_UPLOADED_IMPORTED_MISSION_IDS = "not_uploaded_imported_mission_ids"

    // FAVORITE
    const val FAVORITE_SI_MISSIONS_IDS = "favorite_si_missions_ids"

    // FAL
    const val FLIGHT_LOGS_OLDEST_FETCH_TIME = "flight_logs_oldest_fetch_time"
}
