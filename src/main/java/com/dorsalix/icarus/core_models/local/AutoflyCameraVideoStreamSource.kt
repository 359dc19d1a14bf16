/*
 * Enumerates camera video stream sources and maps an integer onto one by its entry position.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Video stream source.
 */
public enum class AutoflyCameraVideoStreamSource {
    DEFAULT,
    WIDE,
    ZOOM,
    INFRARED_THERMAL,
    NDVI_CAMERA,
    VISION_CAMERA,
    MS_G_CAMERA,
    MS_R_CAMERA,
    MS_RE_CAMERA,
    MS_NIR_CAMERA,
    RGB_CAMERA,
    UNKNOWN,
    POINT_CLOUD_CAMERA,
}

/**
 * Entry order is the mapping, so reordering changes results: 12 gives POINT_CLOUD_CAMERA, 255
 * gives UNKNOWN, and 13 or -1 throws inside runCatching, yielding DEFAULT.
 */
fun Int.toAutoflyStreamSource(): AutoflyCameraVideoStreamSource =
    runCatching {
        if (this == 255) {
            AutoflyCameraVideoStreamSource.UNKNOWN
        } else {
            AutoflyCameraVideoStreamSource.entries[this]
        }
    }.getOrDefault(AutoflyCameraVideoStreamSource.DEFAULT)
