/*
 * Maps numeric drawer item ids to fixed tracking descriptors, so a caller holding only an id can
 * recover that item's dotted path, display label, constant name, section, depth and, for choice
 * options, the value the option stands for. All data sits in one immutable map, built once when
 * the object is first used and never changed after that. Each entry is created through the private
 * info helper. The indexing operator is the only way in, and it returns null for any id that has
 * no entry. Adding a drawer item to tracking means adding one more pair to the map.
 */
package com.dorsalix.icarus.ui_drawer

/**
 * A Kotlin object, so there is a single shared instance and its map is built lazily on first
 * access. Nothing in it can be changed afterwards, so concurrent readers see the same data.
 */
object DrawerItemTrackingLookup {
  /**
   * Enables index syntax, as in DrawerItemTrackingLookup[DrawerIds.DRAWER_REBOOT], which returns
   * the reboot descriptor (path "reboot", level 1, leaf, no selected value). An id with no entry,
   * such as one for a newly added drawer item, yields null rather than throwing, so callers must
   * handle the null and decide whether to skip tracking. It is internal, so only code in the same
   * module can call it.
   */
  internal operator fun get(id: Long): DrawerItemTrackingInfo? = entries[id]

  /**
   * Keys are Long ids from DrawerIds, and each value repeats that constant's name as its itemId
   * string, so a renamed constant needs its string edited by hand here. The mapOf function keeps
   * the last pair for a repeated key, so two constants with equal values would silently leave only
   * the later descriptor. Level 1 is a top-level drawer row, 2 is a row inside a section, and 3 is
   * an option inside a group. Choice options carry a selectedValue; for example, the RTMP stream
   * mode id maps to path "stream.stream_mode.rtmp", section "stream", level 3, leaf, selectedValue
   * "rtmp". The order of pairs does not affect lookups.
   */
  private val entries: Map<Long, DrawerItemTrackingInfo> = mapOf(
      // Main section — Level 1
      DrawerIds.DRAWER_UPDATE to info("update", "Update", "DRAWER_UPDATE", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_MISSIONS_ID to info("missions", "Missions", "DRAWER_MISSIONS_ID", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_MEDIA_SYNC_ID to info("media_sync", "Media Sync", "DRAWER_MEDIA_SYNC_ID", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_FLIGHT_LOGS to info("flight_logs", "Flight Logs", "DRAWER_FLIGHT_LOGS", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_STREAM_ID to info("stream", "Stream", "DRAWER_STREAM_ID", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_REMOTE_CONTROLLER to info("remote_controller", "Remote Controller", "DRAWER_REMOTE_CONTROLLER", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_GIMBAL_SETTINGS to info("gimbal", "Gimbal", "DRAWER_GIMBAL_SETTINGS", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_MAIN_LRF to info("lrf", "LRF", "DRAWER_MAIN_LRF", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_REMOTE_CONTROL_ID to info("remote_control", "Remote Control", "DRAWER_REMOTE_CONTROL_ID", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_RTK to info("rtk", "RTK", "DRAWER_RTK", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_COMPASS_CALIBRATION to info("compass_calibration", "Compass Calibration", "DRAWER_COMPASS_CALIBRATION", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_REMOTE_ID to info("remote_id", "Remote ID", "DRAWER_REMOTE_ID", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS to info("ui_settings", "UI Settings", "DRAWER_UI_SETTINGS", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_DRONE_SETTINGS to info("drone_settings", "Drone Settings", "DRAWER_DRONE_SETTINGS", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_REBOOT to info("reboot", "Reboot", "DRAWER_REBOOT", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_INTERNAL_FILES to info("internal_files", "Internal Files", "DRAWER_INTERNAL_FILES", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_MEASUREMENT_SYSTEM to info("measurement_system", "Measurement System", "DRAWER_MEASUREMENT_SYSTEM", "main", 1, isLeaf = true),
      DrawerIds.DRAWER_MAIN_LTE to info("lte", "LTE", "DRAWER_MAIN_LTE", "main", 1, isLeaf = false),

      // Missions — Level 2
      DrawerIds.DRAWER_MISSION_WAYPOINT to info("missions.waypoint", "Waypoint", "DRAWER_MISSION_WAYPOINT", "missions", 2, isLeaf = true, selectedValue = "waypoint"),
      DrawerIds.DRAWER_MISSION_HOTPOINT to info("missions.hotpoint", "Hotpoint", "DRAWER_MISSION_HOTPOINT", "missions", 2, isLeaf = true, selectedValue = "hotpoint"),
      DrawerIds.DRAWER_MISSION_INSPECTION to info("missions.smart_inspect", "Smart Inspect", "DRAWER_MISSION_INSPECTION", "missions", 2, isLeaf = true, selectedValue = "smart_inspect"),

      // Media Sync — Level 2
      DrawerIds.DRAWER_MEDIA_SESSIONS to info("media_sync.sessions", "Sessions", "DRAWER_MEDIA_SESSIONS", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_SYNC_ALL to info("media_sync.sync_all", "Sync All", "DRAWER_MEDIA_SYNC_ALL", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_SYNC_AD_ID to info("media_sync.auto_download", "Auto Download", "DRAWER_MEDIA_SYNC_AD_ID", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_AUTO_UPLOAD to info("media_sync.auto_upload", "Auto Upload", "DRAWER_MEDIA_AUTO_UPLOAD", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_DELETE_FLAG to info("media_sync.delete_after_sync", "Delete After Sync", "DRAWER_MEDIA_DELETE_FLAG", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_START_DOWNLOAD to info("media_sync.start_download", "Start Download", "DRAWER_MEDIA_START_DOWNLOAD", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_START_UPLOAD to info("media_sync.start_upload", "Start Upload", "DRAWER_MEDIA_START_UPLOAD", "media_sync", 2, isLeaf = true),
      DrawerIds.DRAWER_MEDIA_CLEAN_TEMP_FILES to info("media_sync.clean_temp", "Clean Temp Files", "DRAWER_MEDIA_CLEAN_TEMP_FILES", "media_sync", 2, isLeaf = true),

      // Stream — Level 2
      DrawerIds.DRAWER_STREAM_MODE_ID to info("stream.stream_mode", "Stream Mode", "DRAWER_STREAM_MODE_ID", "stream", 2, isLeaf = false),
      DrawerIds.DRAWER_STREAM_MODE_AUDIO_ID to info("stream.local_audio", "Local Audio", "DRAWER_STREAM_MODE_AUDIO_ID", "stream", 2, isLeaf = true),
      DrawerIds.DRAWER_STREAM_MODE_REMOTE_AUDIO_ID to info("stream.remote_audio", "Remote Audio", "DRAWER_STREAM_MODE_REMOTE_AUDIO_ID", "stream", 2, isLeaf = true),
      DrawerIds.DRAWER_STREAM_INFO to info("stream.stream_info", "Stream Info", "DRAWER_STREAM_INFO", "stream", 2, isLeaf = true),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS to info("stream.video_settings", "Video Settings", "DRAWER_STREAM_VIDEO_SETTINGS", "stream", 2, isLeaf = false),
      DrawerIds.DRAWER_STREAM_PROXY to info("stream.proxy", "Proxy", "DRAWER_STREAM_PROXY", "stream", 2, isLeaf = true),
      DrawerIds.DRAWER_SCREEN_SHARE_ENABLE to info("stream.screen_share", "Screen Share", "DRAWER_SCREEN_SHARE_ENABLE", "stream", 2, isLeaf = true),

      // Stream Mode Group — Level 3
      DrawerIds.DRAWER_STREAM_MODE_RTC to info("stream.stream_mode.rtc", "RTC", "DRAWER_STREAM_MODE_RTC", "stream", 3, isLeaf = true, selectedValue = "rtc"),
      DrawerIds.DRAWER_STREAM_MODE_RTC_NATIVE to info("stream.stream_mode.rtc_native", "RTC Native", "DRAWER_STREAM_MODE_RTC_NATIVE", "stream", 3, isLeaf = true, selectedValue = "rtc_native"),
      DrawerIds.DRAWER_STREAM_MODE_RTC_WHIP to info("stream.stream_mode.rtc_whip", "RTC WHIP", "DRAWER_STREAM_MODE_RTC_WHIP", "stream", 3, isLeaf = true, selectedValue = "rtc_whip"),
      DrawerIds.DRAWER_STREAM_MODE_RTMP to info("stream.stream_mode.rtmp", "RTMP", "DRAWER_STREAM_MODE_RTMP", "stream", 3, isLeaf = true, selectedValue = "rtmp"),
      DrawerIds.DRAWER_STREAM_MODE_DISABLED to info("stream.stream_mode.disabled", "Disabled", "DRAWER_STREAM_MODE_DISABLED", "stream", 3, isLeaf = true, selectedValue = "disabled"),

      // Video Settings Group — Level 3
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FULL_HD to info("stream.video_settings.full_hd", "Full HD", "DRAWER_STREAM_VIDEO_SETTINGS_FULL_HD", "stream", 3, isLeaf = true, selectedValue = "full_hd"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_HD to info("stream.video_settings.hd", "HD", "DRAWER_STREAM_VIDEO_SETTINGS_HD", "stream", 3, isLeaf = true, selectedValue = "hd"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_480 to info("stream.video_settings.480", "480p", "DRAWER_STREAM_VIDEO_SETTINGS_480", "stream", 3, isLeaf = true, selectedValue = "480"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_360 to info("stream.video_settings.360", "360p", "DRAWER_STREAM_VIDEO_SETTINGS_360", "stream", 3, isLeaf = true, selectedValue = "360"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_240 to info("stream.video_settings.240", "240p", "DRAWER_STREAM_VIDEO_SETTINGS_240", "stream", 3, isLeaf = true, selectedValue = "240"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_30 to info("stream.video_settings.fps_30", "30 fps", "DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_30", "stream", 3, isLeaf = true, selectedValue = "30"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_15 to info("stream.video_settings.fps_15", "15 fps", "DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_15", "stream", 3, isLeaf = true, selectedValue = "15"),
      DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_10 to info("stream.video_settings.fps_10", "10 fps", "DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_10", "stream", 3, isLeaf = true, selectedValue = "10"),

      // Gimbal — Level 2
      DrawerIds.DRAWER_GIMBAL_RESET to info("gimbal.reset", "Reset", "DRAWER_GIMBAL_RESET", "gimbal", 2, isLeaf = true),
      DrawerIds.DRAWER_GIMBAL_MODE to info("gimbal.mode", "Mode", "DRAWER_GIMBAL_MODE", "gimbal", 2, isLeaf = false),
      DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE to info("gimbal.movement_profile", "Movement Profile", "DRAWER_GIMBAL_MOVEMENT_PROFILE", "gimbal", 2, isLeaf = false),
      DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_RESTORE to info("gimbal.restore", "Restore", "DRAWER_GIMBAL_MOVEMENT_PROFILE_RESTORE", "gimbal", 2, isLeaf = true),

      // Gimbal Mode Group — Level 3
      DrawerIds.DRAWER_GIMBAL_MODE_FREE to info("gimbal.mode.free", "Free", "DRAWER_GIMBAL_MODE_FREE", "gimbal", 3, isLeaf = true, selectedValue = "free"),
      DrawerIds.DRAWER_GIMBAL_MODE_FPV to info("gimbal.mode.fpv", "FPV", "DRAWER_GIMBAL_MODE_FPV", "gimbal", 3, isLeaf = true, selectedValue = "fpv"),
      DrawerIds.DRAWER_GIMBAL_MODE_YAW_FOLLOW to info("gimbal.mode.yaw_follow", "Yaw Follow", "DRAWER_GIMBAL_MODE_YAW_FOLLOW", "gimbal", 3, isLeaf = true, selectedValue = "yaw_follow"),

      // Gimbal Movement Profile Group — Level 3
      DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_FAST to info("gimbal.movement_profile.fast", "Fast", "DRAWER_GIMBAL_MOVEMENT_PROFILE_FAST", "gimbal", 3, isLeaf = true, selectedValue = "fast"),
      DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_MEDIUM to info("gimbal.movement_profile.medium", "Medium", "DRAWER_GIMBAL_MOVEMENT_PROFILE_MEDIUM", "gimbal", 3, isLeaf = true, selectedValue = "medium"),
      DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_SLOW to info("gimbal.movement_profile.slow", "Slow", "DRAWER_GIMBAL_MOVEMENT_PROFILE_SLOW", "gimbal", 3, isLeaf = true, selectedValue = "slow"),

      // LRF — Level 2
      DrawerIds.DRAWER_LRF_ENABLE_TOGGLE to info("lrf.enabled", "Enabled", "DRAWER_LRF_ENABLE_TOGGLE", "lrf", 2, isLeaf = true),
      DrawerIds.DRAWER_LRF_WORK_MODE to info("lrf.work_mode", "Work Mode", "DRAWER_LRF_WORK_MODE", "lrf", 2, isLeaf = false),
      DrawerIds.DRAWER_LRF_STATE to info("lrf.state", "Measure State", "DRAWER_LRF_STATE", "lrf", 2, isLeaf = true),
      DrawerIds.DRAWER_LRF_TARGET_DISTANCE to info("lrf.target_distance", "Target Distance", "DRAWER_LRF_TARGET_DISTANCE", "lrf", 2, isLeaf = true),

      // LRF Work Mode Group — Level 3
      DrawerIds.DRAWER_LRF_WORK_MODE_ALWAYS_ON to info("lrf.work_mode.always_on", "Always On", "DRAWER_LRF_WORK_MODE_ALWAYS_ON", "lrf", 3, isLeaf = true, selectedValue = "always_on"),
      DrawerIds.DRAWER_LRF_WORK_MODE_ON_DEMAND to info("lrf.work_mode.on_demand", "On Demand", "DRAWER_LRF_WORK_MODE_ON_DEMAND", "lrf", 3, isLeaf = true, selectedValue = "on_demand"),

      // Remote Control — Level 2
      DrawerIds.DRAWER_ACCESS_LEVEL_ID to info("remote_control.access_level", "Access Level", "DRAWER_ACCESS_LEVEL_ID", "remote_control", 2, isLeaf = false),
      DrawerIds.DRAWER_ON_SCREEN_CONTROL_ID to info("remote_control.on_screen_control", "On-Screen Control", "DRAWER_ON_SCREEN_CONTROL_ID", "remote_control", 2, isLeaf = true),

      // Access Level Group — Level 3
      DrawerIds.DRAWER_AL_NO_BROADCAST_ID to info("remote_control.access_level.no_broadcast", "No Broadcast", "DRAWER_AL_NO_BROADCAST_ID", "remote_control", 3, isLeaf = true, selectedValue = "no_broadcast"),
      DrawerIds.DRAWER_AL_BROADCAST_LIVE_ID to info("remote_control.access_level.broadcast_only", "Broadcast Only", "DRAWER_AL_BROADCAST_LIVE_ID", "remote_control", 3, isLeaf = true, selectedValue = "broadcast_only"),
      DrawerIds.DRAWER_AL_BROADCAST_REMOTE_CAMERA_ID to info("remote_control.access_level.camera_control", "Camera Control", "DRAWER_AL_BROADCAST_REMOTE_CAMERA_ID", "remote_control", 3, isLeaf = true, selectedValue = "camera_control"),
      DrawerIds.DRAWER_AL_BROADCAST_REMOTE_CONTROL_ID to info("remote_control.access_level.full_control", "Full Control", "DRAWER_AL_BROADCAST_REMOTE_CONTROL_ID", "remote_control", 3, isLeaf = true, selectedValue = "full_control"),

      // UI Settings — Level 2
      DrawerIds.DRAWER_UI_SETTINGS_STREET_VIEW_SETTINGS to info("ui_settings.street_view", "Street View", "DRAWER_UI_SETTINGS_STREET_VIEW_SETTINGS", "ui_settings", 2, isLeaf = false),
      DrawerIds.DRAWER_UI_SETTINGS_PRIMARY_FLIGHT_DISPLAY to info("ui_settings.primary_flight_display", "Primary Flight Display", "DRAWER_UI_SETTINGS_PRIMARY_FLIGHT_DISPLAY", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_USING_DJI_TELEMETRY_VIEW to info("ui_settings.dji_telemetry", "DJI Telemetry View", "DRAWER_UI_SETTINGS_USING_DJI_TELEMETRY_VIEW", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_AUTO_OPEN_ATLAS_MENU_ON_MAP_FULLSCREEN to info("ui_settings.auto_open_atlas", "Auto Open Atlas Menu", "DRAWER_UI_SETTINGS_AUTO_OPEN_ATLAS_MENU_ON_MAP_FULLSCREEN", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_SHOW_TELEMETRY_MAP_FULLSCREEN to info("ui_settings.show_telemetry_map", "Show Telemetry Map", "DRAWER_UI_SETTINGS_SHOW_TELEMETRY_MAP_FULLSCREEN", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_FULLSCREEN to info("ui_settings.fullscreen", "Fullscreen", "DRAWER_UI_SETTINGS_FULLSCREEN", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_FULLSCREEN_TOP_PANEL to info("ui_settings.fullscreen_top_panel", "Fullscreen Top Panel", "DRAWER_UI_SETTINGS_FULLSCREEN_TOP_PANEL", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_HOME_INDICATOR to info("ui_settings.home_indicator", "Home Indicator", "DRAWER_UI_SETTINGS_HOME_INDICATOR", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_HOME_POINT_VERTICAL_AXIS_ENABLE to info("ui_settings.home_vertical_axis", "Home Vertical Axis", "DRAWER_UI_HOME_POINT_VERTICAL_AXIS_ENABLE", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_AFTER_DELAY to info("ui_settings.auto_zoom_after_delay", "Auto Zoom After Delay", "DRAWER_UI_MAP_AUTO_ZOOM_AFTER_DELAY", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_DELAY to info("ui_settings.auto_zoom_delay", "Auto Zoom Delay", "DRAWER_UI_MAP_AUTO_ZOOM_DELAY", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_MAP_MAX_ZOOM to info("ui_settings.map_max_zoom", "Map Max Zoom", "DRAWER_UI_MAP_MAX_ZOOM", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_MINIMISE_MISSION_VIEW_WIDTH_WHEN_EXECUTING to info("ui_settings.minimise_mission_view", "Minimise Mission View", "DRAWER_UI_MINIMISE_MISSION_VIEW_WIDTH_WHEN_EXECUTING", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_RC_DRONE_LATERAL_DISTANCE_ENABLE to info("ui_settings.rc_drone_distance", "RC-Drone Distance", "DRAWER_UI_RC_DRONE_LATERAL_DISTANCE_ENABLE", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_CUSTOM_MESSAGE_BUTTON_ENABLE to info("ui_settings.custom_message_button", "Custom Message Button", "DRAWER_UI_CUSTOM_MESSAGE_BUTTON_ENABLE", "ui_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_UI_SETTINGS_AUTO_ENABLE_GRID_ON_SI_SELECT to info("ui_settings.auto_enable_grid_on_si_select", "Auto Enable Grid on SI Select", "DRAWER_UI_SETTINGS_AUTO_ENABLE_GRID_ON_SI_SELECT", "ui_settings", 2, isLeaf = true),

      // Street View — Level 3
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ENABLED to info("ui_settings.street_view.enabled", "Enabled", "DRAWER_UI_STREET_VIEW_SETTINGS_ENABLED", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY to info("ui_settings.street_view.opacity", "Opacity", "DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_WAYPOINTS to info("ui_settings.street_view.show_waypoints", "Show Waypoints", "DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_WAYPOINTS", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY to info("ui_settings.street_view.waypoints_opacity", "Waypoints Opacity", "DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_DRONE_PATH to info("ui_settings.street_view.show_drone_path", "Show Drone Path", "DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_DRONE_PATH", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY to info("ui_settings.street_view.drone_path_opacity", "Drone Path Opacity", "DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_ATLAS_ASSETS to info("ui_settings.street_view.show_atlas_assets", "Show Atlas Assets", "DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_ATLAS_ASSETS", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY to info("ui_settings.street_view.atlas_assets_opacity", "Atlas Assets Opacity", "DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_MAX_DISTANCE_LIMIT to info("ui_settings.street_view.show_max_distance_limit", "Show Max Distance Limit", "DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_MAX_DISTANCE_LIMIT", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY to info("ui_settings.street_view.max_distance_limit_opacity", "Max Distance Limit Opacity", "DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_SINGLE_POINTS to info("ui_settings.street_view.show_single_points", "Show Single Points", "DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_SINGLE_POINTS", "street_view", 3, isLeaf = true),
      DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY to info("ui_settings.street_view.single_points_opacity", "Single Points Opacity", "DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY", "street_view", 3, isLeaf = true),

      // Drone Settings — Level 2
      DrawerIds.DRAWER_HOME_POINT to info("drone_settings.home_point", "Home Point", "DRAWER_HOME_POINT", "drone_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_RESTART_VIDEO_FEED to info("drone_settings.restart_video_feed", "Restart Video Feed", "DRAWER_RESTART_VIDEO_FEED", "drone_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_NAVIGATION_LIGHT_LED to info("drone_settings.navigation_led", "Navigation LED", "DRAWER_NAVIGATION_LIGHT_LED", "drone_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_FRONT_LED to info("drone_settings.front_led", "Front LED", "DRAWER_FRONT_LED", "drone_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_REAR_LED to info("drone_settings.rear_led", "Rear LED", "DRAWER_REAR_LED", "drone_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_STATUS_LED to info("drone_settings.status_led", "Status LED", "DRAWER_STATUS_LED", "drone_settings", 2, isLeaf = true),
      DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_TOP to info("drone_settings.aux_light_top", "Aux Light Top", "DRAWER_DRONE_SETTINGS_AUX_LIGHT_TOP", "drone_settings", 2, isLeaf = false),
      DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_BOTTOM to info("drone_settings.aux_light_bottom", "Aux Light Bottom", "DRAWER_DRONE_SETTINGS_AUX_LIGHT_BOTTOM", "drone_settings", 2, isLeaf = false),

      // Aux Light Group — Level 3
      DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_AUTO to info("drone_settings.aux_light.auto", "Auto", "DRAWER_DRONE_SETTINGS_AUX_LIGHT_AUTO", "drone_settings", 3, isLeaf = true, selectedValue = "auto"),
      DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_BEACON to info("drone_settings.aux_light.beacon", "Beacon", "DRAWER_DRONE_SETTINGS_AUX_LIGHT_BEACON", "drone_settings", 3, isLeaf = true, selectedValue = "beacon"),
      DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_ON to info("drone_settings.aux_light.on", "On", "DRAWER_DRONE_SETTINGS_AUX_LIGHT_ON", "drone_settings", 3, isLeaf = true, selectedValue = "on"),
      DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_OFF to info("drone_settings.aux_light.off", "Off", "DRAWER_DRONE_SETTINGS_AUX_LIGHT_OFF", "drone_settings", 3, isLeaf = true, selectedValue = "off"),

      // Dynamic Geofence — Level 1/2
      DrawerIds.DRAWER_MAIN_DYNAMIC_GEOFENCE to info("dynamic_geofence", "Dynamic Geofence", "DRAWER_MAIN_DYNAMIC_GEOFENCE", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_DYNAMIC_GEOFENCE_ENABLED to info("dynamic_geofence.enabled", "Enabled", "DRAWER_DYNAMIC_GEOFENCE_ENABLED", "dynamic_geofence", 2, isLeaf = true),
      DrawerIds.DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT to info("dynamic_geofence.min_height", "Min Height", "DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT", "dynamic_geofence", 2, isLeaf = true),
      DrawerIds.DRAWER_DYNAMIC_GEOFENCE_SCOPE to info("dynamic_geofence.scope", "Scope", "DRAWER_DYNAMIC_GEOFENCE_SCOPE", "dynamic_geofence", 2, isLeaf = true),

      // Missions extras — Level 1/2
      DrawerIds.DRAWER_CURRENT_MISSION to info("missions.current", "Current Mission", "DRAWER_CURRENT_MISSION", "main", 1, isLeaf = false),
      DrawerIds.DRAWER_MISSIONS_START_ID to info("missions.start", "Start Mission", "DRAWER_MISSIONS_START_ID", "main", 2, isLeaf = true),
      DrawerIds.DRAWER_MISSIONS_LOAD_ID to info("missions.load", "Load Mission", "DRAWER_MISSIONS_LOAD_ID", "main", 2, isLeaf = true),
      DrawerIds.DRAWER_PAUSE_MISSION to info("missions.pause", "Pause Mission", "DRAWER_PAUSE_MISSION", "main", 2, isLeaf = true),
      DrawerIds.DRAWER_RESUME_MISSION to info("missions.resume", "Resume Mission", "DRAWER_RESUME_MISSION", "main", 2, isLeaf = true),
      DrawerIds.DRAWER_ABORT_MISSION to info("missions.abort", "Abort Mission", "DRAWER_ABORT_MISSION", "main", 2, isLeaf = true),

      // Controls section — Level 1
      DrawerIds.DRAWER_CONTROLS_ID to info("controls", "On-screen Controls", "DRAWER_CONTROLS_ID", "main", 1, isLeaf = false),

      // LTE — Level 2
      DrawerIds.DRAWER_LTE_ITEM to info("lte.connect", "LTE", "DRAWER_LTE_ITEM", "lte", 2, isLeaf = true),

      // UI Settings — Level 2
      DrawerIds.DRAWER_UI_SETTINGS_SHOW_BUTTONS_LABELS_IN_MAIN_SCREEN to info("ui_settings.show_buttons_labels", "Show Buttons Labels", "DRAWER_UI_SETTINGS_SHOW_BUTTONS_LABELS_IN_MAIN_SCREEN", "ui_settings", 2, isLeaf = true),
  )

  /**
   * Forwards its seven arguments positionally to the DrawerItemTrackingInfo constructor, so the
   * parameter order here has to match that constructor; swapping two String parameters on one side
   * would compile but mix up the stored fields. The only default is selectedValue = null, which
   * lets the map's many plain rows omit it, while the option rows inside groups name it
   * explicitly. Keeping isLeaf as a named argument at every call site makes the Boolean readable
   * in the table.
   */
  private fun info(
      path: String, itemLabel: String, itemId: String, section: String,
      level: Int, isLeaf: Boolean, selectedValue: String? = null,
  ) = DrawerItemTrackingInfo(path, itemLabel, itemId, section, level, isLeaf, selectedValue)
}
