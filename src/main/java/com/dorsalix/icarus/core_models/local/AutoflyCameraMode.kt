/*
 * Enumerates eleven camera modes: six photo-shooting variants, video recording, playback, media
 * download, broadcast and UNKNOWN.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Camera mode.
 */
public enum class AutoflyCameraMode {
    SHOOT_PHOTO,
    RECORD_VIDEO,
    PLAYBACK,
    MEDIA_DOWNLOAD,
    SHOOT_PHOTO_BURST,
    SHOOT_PHOTO_INTERVAL,
    SHOOT_PHOTO_HYPER_LIGHT,
    SHOOT_PHOTO_PANORAMA,
    SHOOT_PHOTO_AEB,
    BROADCAST,
    UNKNOWN,
}
