/*
 * Converts a live video stream source into the lens category its stored media belongs to, given
 * the camera type string. Wide and zoom stay distinct only for camera types in one set and
 * otherwise fall back to VISION. Thermal maps only for camera types in a second set and otherwise
 * yields null. All multispectral bands collapse into MULTISPECTRAL. The when has no else branch,
 * so a new stream source constant must be handled here before this compiles.
 */
@file:JvmName("AutoflyStorageLensSourceKt")

package com.dorsalix.icarus.core_models.local

/**
 * Only an exact string match counts, so a name with different case falls back to VISION.
 */
private val WIDE_ZOOM_SEPARATE_CAMERAS = setOf("M30", "ZENMUSE_H30", "M30T", "ZENMUSE_H30T")
/**
 * Camera types whose thermal stream maps to INFRARED_THERMAL.
 */
private val IR_STORAGE_CAMERAS = setOf("M3T", "M3TA", "M4T", "M4TD", "ZENMUSE_H20T", "M30T", "ZENMUSE_H30T")

/**
 * A null cameraType is not in either set, so it takes the fallback branches. For example, WIDE
 * with "M30" gives WIDE, while WIDE with "M3T" gives VISION.
 */
fun AutoflyCameraVideoStreamSource.toStorageLensSource(cameraType: String?): AutoflyStorageLensSource? {
    return when (this) {
        AutoflyCameraVideoStreamSource.WIDE -> if (cameraType in WIDE_ZOOM_SEPARATE_CAMERAS) {
            AutoflyStorageLensSource.WIDE
        } else {
            AutoflyStorageLensSource.VISION
        }

        AutoflyCameraVideoStreamSource.ZOOM -> if (cameraType in WIDE_ZOOM_SEPARATE_CAMERAS) {
            AutoflyStorageLensSource.ZOOM
        } else {
            AutoflyStorageLensSource.VISION
        }

        // INFRARED_THERMAL with "M30" gives null, because only "M30T" is listed.
        AutoflyCameraVideoStreamSource.INFRARED_THERMAL -> if (cameraType in IR_STORAGE_CAMERAS) {
            AutoflyStorageLensSource.INFRARED_THERMAL
        } else {
            null
        }

        AutoflyCameraVideoStreamSource.VISION_CAMERA,
        AutoflyCameraVideoStreamSource.DEFAULT,
        AutoflyCameraVideoStreamSource.POINT_CLOUD_CAMERA,
            -> AutoflyStorageLensSource.VISION

        AutoflyCameraVideoStreamSource.RGB_CAMERA -> AutoflyStorageLensSource.RGB

        AutoflyCameraVideoStreamSource.NDVI_CAMERA,
        AutoflyCameraVideoStreamSource.MS_G_CAMERA,
        AutoflyCameraVideoStreamSource.MS_R_CAMERA,
        AutoflyCameraVideoStreamSource.MS_RE_CAMERA,
        AutoflyCameraVideoStreamSource.MS_NIR_CAMERA,
            -> AutoflyStorageLensSource.MULTISPECTRAL

        // Callers must handle null, which is also returned for unlisted thermal cameras.
        AutoflyCameraVideoStreamSource.UNKNOWN -> null
    }
}
