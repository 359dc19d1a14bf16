/*
 * Enumerates named sections, grouped by PHOTO_, VIDEO_ and SETTINGS_ prefixes that match Tab's
 * three constants; declaration order fixes each ordinal.
 */
package com.dorsalix.icarus.ui_common.camera_settings

enum class Section {
    PHOTO_MAIN,
    PHOTO_MODE,
    PHOTO_INTERVAL_SETTINGS,
    PHOTO_AEB_SETTINGS,
    PHOTO_AEB_OFFSET_SETTINGS,
    PHOTO_AEB_PHOTO_COUNT_SETTINGS,
    PHOTO_PANORAMA_SETTINGS,
    PHOTO_RATIOS,
    PHOTO_FORMATS,
    PHOTO_STORAGE,
    VIDEO_MAIN,
    VIDEO_RESOLUTIONS,
    VIDEO_FPS,
    SETTINGS_MAIN,
}
