/*
 * Converts camera settings between the drone SDK's camera enums and the app's camera models, in
 * both directions, and turns exposure values into display labels. Most conversions come in pairs.
 * The SDK-to-app side may fold several SDK values into one model value. The app-to-SDK side then
 * writes back a single chosen SDK value, so a round trip can change what the camera had, as with
 * 2.7K video or high-resolution photo mode. Several mappings match the two enums by entry name, so
 * they depend on both sides keeping the same spelling. The label functions build their text from
 * the SDK enum names.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl.util

import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraStorageInfo
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageState
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.StorageLocation
import com.dorsalix.icarus.core_models.local.toStorageLensSource
import dji.sdk.keyvalue.value.camera.AutoTurnOffLEDMsg
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraColor
import dji.sdk.keyvalue.value.camera.CameraExposureCompensation
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraMode
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.camera.CameraStorageInfos
import dji.sdk.keyvalue.value.camera.CameraStorageLocation
import dji.sdk.keyvalue.value.camera.CameraThermalPalette
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.PhotoAEBExposureOffset
import dji.sdk.keyvalue.value.camera.PhotoAEBPhotoCount
import dji.sdk.keyvalue.value.camera.PhotoFileFormat
import dji.sdk.keyvalue.value.camera.PhotoPanoramaMode
import dji.sdk.keyvalue.value.camera.PhotoRatio
import dji.sdk.keyvalue.value.camera.SDCardLoadState
import dji.sdk.keyvalue.value.camera.VideoFrameRate
import dji.sdk.keyvalue.value.camera.VideoResolution
import dji.sdk.keyvalue.value.common.CameraLensType

// Camera values between the SDK and the app's models. A value with no counterpart maps to the
// model's UNKNOWN where it has one, else to null.

fun CameraMode.toAutoflyCameraMode(): AutoflyCameraMode = when (this) {
    // The three still-photo modes all read as SHOOT_PHOTO, and toCameraMode sends SHOOT_PHOTO back
    // only as PHOTO_NORMAL. Setting the mode from the model therefore switches a camera in high-
    // or super-resolution mode to normal photo.
    CameraMode.PHOTO_NORMAL,
    CameraMode.PHOTO_HIGH_RESOLUTION,
    CameraMode.PHOTO_SUPER_RESOLUTION -> AutoflyCameraMode.SHOOT_PHOTO
    // Video and the six special photo modes below each have their own model value, and
    // toCameraMode maps each of them back to the same SDK mode.
    CameraMode.VIDEO_NORMAL -> AutoflyCameraMode.RECORD_VIDEO
    CameraMode.PHOTO_AEB -> AutoflyCameraMode.SHOOT_PHOTO_AEB
    CameraMode.PHOTO_BURST -> AutoflyCameraMode.SHOOT_PHOTO_BURST
    CameraMode.PHOTO_INTERVAL -> AutoflyCameraMode.SHOOT_PHOTO_INTERVAL
    CameraMode.PHOTO_HYPER_LIGHT -> AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT
    CameraMode.PHOTO_PANORAMA -> AutoflyCameraMode.SHOOT_PHOTO_PANORAMA
    else -> AutoflyCameraMode.UNKNOWN
}

/**
 * The else branch catches UNKNOWN and any model value not listed, so the SDK receives
 * CameraMode.UNKNOWN for them.
 */
fun AutoflyCameraMode.toCameraMode(): CameraMode = when (this) {
    AutoflyCameraMode.SHOOT_PHOTO -> CameraMode.PHOTO_NORMAL
    AutoflyCameraMode.RECORD_VIDEO -> CameraMode.VIDEO_NORMAL
    AutoflyCameraMode.SHOOT_PHOTO_AEB -> CameraMode.PHOTO_AEB
    AutoflyCameraMode.SHOOT_PHOTO_BURST -> CameraMode.PHOTO_BURST
    AutoflyCameraMode.SHOOT_PHOTO_INTERVAL -> CameraMode.PHOTO_INTERVAL
    AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT -> CameraMode.PHOTO_HYPER_LIGHT
    AutoflyCameraMode.SHOOT_PHOTO_PANORAMA -> CameraMode.PHOTO_PANORAMA
    else -> CameraMode.UNKNOWN
}

fun CameraExposureMode.toAutoflyExposureMode(): AutoflyExposureMode = when (this) {
    // The SDK's PROGRAM mode is the app's AUTO. The reverse mapping sends it back, so all four
    // named modes round-trip unchanged.
    CameraExposureMode.PROGRAM -> AutoflyExposureMode.AUTO
    CameraExposureMode.SHUTTER_PRIORITY -> AutoflyExposureMode.SHUTTER_PRIORITY
    CameraExposureMode.APERTURE_PRIORITY -> AutoflyExposureMode.APERTURE_PRIORITY
    CameraExposureMode.MANUAL -> AutoflyExposureMode.MANUAL
    else -> AutoflyExposureMode.UNKNOWN
}

/**
 * The when is exhaustive over the model enum, so a new model exposure mode will not compile until
 * it gets a branch here.
 */
fun AutoflyExposureMode.toCameraExposureMode(): CameraExposureMode = when (this) {
    AutoflyExposureMode.AUTO -> CameraExposureMode.PROGRAM
    AutoflyExposureMode.SHUTTER_PRIORITY -> CameraExposureMode.SHUTTER_PRIORITY
    AutoflyExposureMode.APERTURE_PRIORITY -> CameraExposureMode.APERTURE_PRIORITY
    AutoflyExposureMode.MANUAL -> CameraExposureMode.MANUAL
    AutoflyExposureMode.UNKNOWN -> CameraExposureMode.UNKNOWN
}

/** A missing mode is UNKNOWN. */
fun CameraFocusMode?.toAutoflyFocusMode(): AutoflyFocusMode = when (this) {
    // The receiver is nullable, so a null mode and any SDK mode not listed both fall to the else
    // branch and give UNKNOWN.
    CameraFocusMode.MANUAL -> AutoflyFocusMode.MANUAL
    CameraFocusMode.AF -> AutoflyFocusMode.AF
    CameraFocusMode.AFC -> AutoflyFocusMode.AFC
    CameraFocusMode.FINE_TUNE -> AutoflyFocusMode.FINE_TUNE
    else -> AutoflyFocusMode.UNKNOWN
}

/**
 * The when is exhaustive over all five model values, including UNKNOWN, and each maps to the
 * same-named SDK focus mode.
 */
fun AutoflyFocusMode.toCameraFocusMode(): CameraFocusMode = when (this) {
    AutoflyFocusMode.MANUAL -> CameraFocusMode.MANUAL
    AutoflyFocusMode.AF -> CameraFocusMode.AF
    AutoflyFocusMode.AFC -> CameraFocusMode.AFC
    AutoflyFocusMode.FINE_TUNE -> CameraFocusMode.FINE_TUNE
    AutoflyFocusMode.UNKNOWN -> CameraFocusMode.UNKNOWN
}

/**
 * UNKNOWN and any unlisted SDK ratio give null here, whereas PhotoRatio.numberValue treats UNKNOWN
 * as 16:9. Callers must handle a ratio that the model cannot show.
 */
fun PhotoRatio.toAutoflyPhotoRatio(): AutoflyPhotoRatio? = when (this) {
    PhotoRatio.RATIO_4COLON3 -> AutoflyPhotoRatio.RATIO_4_3
    PhotoRatio.RATIO_16COLON9 -> AutoflyPhotoRatio.RATIO_16_9
    PhotoRatio.RATIO_3COLON2 -> AutoflyPhotoRatio.RATIO_3_2
    PhotoRatio.RATIO_SQUARE -> AutoflyPhotoRatio.RATIO_1_1
    PhotoRatio.RATIO_18COLON9 -> AutoflyPhotoRatio.RATIO_18_9
    PhotoRatio.RATIO_5COLON4 -> AutoflyPhotoRatio.RATIO_5_4
    else -> null
}

/**
 * The when is exhaustive over the six model ratios, and each maps back to the SDK ratio that
 * produced it, so these six round-trip.
 */
fun AutoflyPhotoRatio.toSDKFormat(): PhotoRatio = when (this) {
    AutoflyPhotoRatio.RATIO_4_3 -> PhotoRatio.RATIO_4COLON3
    AutoflyPhotoRatio.RATIO_16_9 -> PhotoRatio.RATIO_16COLON9
    AutoflyPhotoRatio.RATIO_1_1 -> PhotoRatio.RATIO_SQUARE
    AutoflyPhotoRatio.RATIO_3_2 -> PhotoRatio.RATIO_3COLON2
    AutoflyPhotoRatio.RATIO_18_9 -> PhotoRatio.RATIO_18COLON9
    AutoflyPhotoRatio.RATIO_5_4 -> PhotoRatio.RATIO_5COLON4
}

/**
 * The SDK's RAW_JPEG is the model's JPEG_AND_RAW. Any other SDK format gives null rather than a
 * default.
 */
fun PhotoFileFormat.toAutoflyFormat(): AutoflyPhotoFormat? = when (this) {
    PhotoFileFormat.JPEG -> AutoflyPhotoFormat.JPEG
    PhotoFileFormat.RAW -> AutoflyPhotoFormat.RAW
    PhotoFileFormat.RAW_JPEG -> AutoflyPhotoFormat.JPEG_AND_RAW
    else -> null
}

/**
 * The when is exhaustive, and the three formats map back to the SDK values they came from.
 */
fun AutoflyPhotoFormat.toSdkFormat(): PhotoFileFormat = when (this) {
    AutoflyPhotoFormat.JPEG -> PhotoFileFormat.JPEG
    AutoflyPhotoFormat.RAW -> PhotoFileFormat.RAW
    AutoflyPhotoFormat.JPEG_AND_RAW -> PhotoFileFormat.RAW_JPEG
}

/** Several SDK sizes fall in one class (2.7K and DCI sizes included); others are null. */
fun VideoResolution.toAutoflyFormat(): AutoflyCameraVideoResolution? = when (this) {
    // Only the listed sizes have a class. Any other SDK resolution, including UNKNOWN, gives null,
    // which callers must handle.
    VideoResolution.RESOLUTION_1280x720 -> AutoflyCameraVideoResolution.RES_HD
    VideoResolution.RESOLUTION_1920x1080 -> AutoflyCameraVideoResolution.RES_FULL_HD
    // Four different widths all count as 2K. For example, 2704x1520 reads as RES_2K, and writing
    // RES_2K back sends 2688x1512, so the camera's size changes on a round trip.
    VideoResolution.RESOLUTION_2048x1080,
    VideoResolution.RESOLUTION_2688x1512,
    VideoResolution.RESOLUTION_2704x1520,
    VideoResolution.RESOLUTION_2720x1530 -> AutoflyCameraVideoResolution.RES_2K
    // Both UHD 3840 and DCI 4096 read as RES_4K, and toSDKFormat always writes 3840x2160 for it.
    VideoResolution.RESOLUTION_3840x2160,
    VideoResolution.RESOLUTION_4096x2160 -> AutoflyCameraVideoResolution.RES_4K
    VideoResolution.RESOLUTION_7680x4320,
    VideoResolution.RESOLUTION_8192x4320 -> AutoflyCameraVideoResolution.RES_8K
    else -> null
}

/**
 * Each class is written as one fixed SDK size. For 4K and 8K that is the first size in the
 * matching group above; 2K uses 2688x1512 rather than 2048x1080.
 */
fun AutoflyCameraVideoResolution.toSDKFormat(): VideoResolution = when (this) {
    AutoflyCameraVideoResolution.RES_HD -> VideoResolution.RESOLUTION_1280x720
    AutoflyCameraVideoResolution.RES_FULL_HD -> VideoResolution.RESOLUTION_1920x1080
    AutoflyCameraVideoResolution.RES_2K -> VideoResolution.RESOLUTION_2688x1512
    AutoflyCameraVideoResolution.RES_4K -> VideoResolution.RESOLUTION_3840x2160
    AutoflyCameraVideoResolution.RES_8K -> VideoResolution.RESOLUTION_7680x4320
}

/**
 * Plain and precise rates fall into one class. The reverse always writes the plain rate: for
 * example, RATE_PRECISE_60FPS reads as FPS_60, which goes back as RATE_60FPS.
 */
fun VideoFrameRate.toAutoflyFormat(): AutoflyCameraFrameRate? = when (this) {
    VideoFrameRate.RATE_30FPS, VideoFrameRate.RATE_PRECISE_30FPS -> AutoflyCameraFrameRate.FPS_30
    VideoFrameRate.RATE_60FPS, VideoFrameRate.RATE_PRECISE_60FPS -> AutoflyCameraFrameRate.FPS_60
    VideoFrameRate.RATE_120FPS, VideoFrameRate.RATE_PRECISE_120FPS -> AutoflyCameraFrameRate.FPS_120
    else -> null
}

/**
 * The when is exhaustive over three rates. Rates other than 30, 60 and 120 have no model value, so
 * they cannot be set from here.
 */
fun AutoflyCameraFrameRate.toSDKFormat(): VideoFrameRate = when (this) {
    AutoflyCameraFrameRate.FPS_30 -> VideoFrameRate.RATE_30FPS
    AutoflyCameraFrameRate.FPS_60 -> VideoFrameRate.RATE_60FPS
    AutoflyCameraFrameRate.FPS_120 -> VideoFrameRate.RATE_120FPS
}

/**
 * Twelve named SDK sources map one-to-one. Anything else, including the SDK's UNKNOWN, becomes the
 * model's UNKNOWN.
 */
fun CameraVideoStreamSourceType.toAutoflyFormat(): AutoflyCameraVideoStreamSource = when (this) {
    CameraVideoStreamSourceType.DEFAULT_CAMERA -> AutoflyCameraVideoStreamSource.DEFAULT
    CameraVideoStreamSourceType.WIDE_CAMERA -> AutoflyCameraVideoStreamSource.WIDE
    CameraVideoStreamSourceType.ZOOM_CAMERA -> AutoflyCameraVideoStreamSource.ZOOM
    CameraVideoStreamSourceType.INFRARED_CAMERA -> AutoflyCameraVideoStreamSource.INFRARED_THERMAL
    CameraVideoStreamSourceType.NDVI_CAMERA -> AutoflyCameraVideoStreamSource.NDVI_CAMERA
    CameraVideoStreamSourceType.VISION_CAMERA -> AutoflyCameraVideoStreamSource.VISION_CAMERA
    CameraVideoStreamSourceType.MS_G_CAMERA -> AutoflyCameraVideoStreamSource.MS_G_CAMERA
    CameraVideoStreamSourceType.MS_R_CAMERA -> AutoflyCameraVideoStreamSource.MS_R_CAMERA
    CameraVideoStreamSourceType.MS_RE_CAMERA -> AutoflyCameraVideoStreamSource.MS_RE_CAMERA
    CameraVideoStreamSourceType.MS_NIR_CAMERA -> AutoflyCameraVideoStreamSource.MS_NIR_CAMERA
    CameraVideoStreamSourceType.POINT_CLOUD_CAMERA -> AutoflyCameraVideoStreamSource.POINT_CLOUD_CAMERA
    CameraVideoStreamSourceType.RGB_CAMERA -> AutoflyCameraVideoStreamSource.RGB_CAMERA
    else -> AutoflyCameraVideoStreamSource.UNKNOWN
}

/**
 * The result keeps the list's order and length. Unrecognised sources stay in it as UNKNOWN rather
 * than being dropped.
 */
fun List<CameraVideoStreamSourceType>.toAutoflyFormat(): List<AutoflyCameraVideoStreamSource> =
    map { it.toAutoflyFormat() }

/**
 * The when is exhaustive over the model's thirteen values, UNKNOWN included. It reverses
 * toAutoflyFormat for every named source.
 */
fun AutoflyCameraVideoStreamSource.toCameraVideoStreamSource(): CameraVideoStreamSourceType = when (this) {
    AutoflyCameraVideoStreamSource.DEFAULT -> CameraVideoStreamSourceType.DEFAULT_CAMERA
    AutoflyCameraVideoStreamSource.WIDE -> CameraVideoStreamSourceType.WIDE_CAMERA
    AutoflyCameraVideoStreamSource.ZOOM -> CameraVideoStreamSourceType.ZOOM_CAMERA
    AutoflyCameraVideoStreamSource.INFRARED_THERMAL -> CameraVideoStreamSourceType.INFRARED_CAMERA
    AutoflyCameraVideoStreamSource.NDVI_CAMERA -> CameraVideoStreamSourceType.NDVI_CAMERA
    AutoflyCameraVideoStreamSource.VISION_CAMERA -> CameraVideoStreamSourceType.VISION_CAMERA
    AutoflyCameraVideoStreamSource.MS_G_CAMERA -> CameraVideoStreamSourceType.MS_G_CAMERA
    AutoflyCameraVideoStreamSource.MS_R_CAMERA -> CameraVideoStreamSourceType.MS_R_CAMERA
    AutoflyCameraVideoStreamSource.MS_RE_CAMERA -> CameraVideoStreamSourceType.MS_RE_CAMERA
    AutoflyCameraVideoStreamSource.MS_NIR_CAMERA -> CameraVideoStreamSourceType.MS_NIR_CAMERA
    AutoflyCameraVideoStreamSource.RGB_CAMERA -> CameraVideoStreamSourceType.RGB_CAMERA
    AutoflyCameraVideoStreamSource.POINT_CLOUD_CAMERA -> CameraVideoStreamSourceType.POINT_CLOUD_CAMERA
    AutoflyCameraVideoStreamSource.UNKNOWN -> CameraVideoStreamSourceType.UNKNOWN
}

/**
 * The result keeps order and length, so a list that went through the forward conversion comes back
 * with each known entry restored.
 */
fun List<AutoflyCameraVideoStreamSource>.toCameraVideoStreamSourceList(): List<CameraVideoStreamSourceType> =
    map { it.toCameraVideoStreamSource() }

/** The lens a stream source is read from; null for an unknown source, so callers pick a default. */
fun CameraVideoStreamSourceType.toLensType(): CameraLensType? = when (this) {
    // The vision camera has no lens of its own here and shares the default lens, so two sources
    // map to CAMERA_LENS_DEFAULT.
    CameraVideoStreamSourceType.DEFAULT_CAMERA,
    CameraVideoStreamSourceType.VISION_CAMERA -> CameraLensType.CAMERA_LENS_DEFAULT
    CameraVideoStreamSourceType.WIDE_CAMERA -> CameraLensType.CAMERA_LENS_WIDE
    CameraVideoStreamSourceType.ZOOM_CAMERA -> CameraLensType.CAMERA_LENS_ZOOM
    CameraVideoStreamSourceType.INFRARED_CAMERA -> CameraLensType.CAMERA_LENS_THERMAL
    CameraVideoStreamSourceType.NDVI_CAMERA -> CameraLensType.CAMERA_LENS_MS_NDVI
    CameraVideoStreamSourceType.MS_G_CAMERA -> CameraLensType.CAMERA_LENS_MS_G
    CameraVideoStreamSourceType.MS_R_CAMERA -> CameraLensType.CAMERA_LENS_MS_R
    CameraVideoStreamSourceType.MS_RE_CAMERA -> CameraLensType.CAMERA_LENS_MS_RE
    CameraVideoStreamSourceType.MS_NIR_CAMERA -> CameraLensType.CAMERA_LENS_MS_NIR
    CameraVideoStreamSourceType.POINT_CLOUD_CAMERA -> CameraLensType.CAMERA_LENS_PCD
    CameraVideoStreamSourceType.RGB_CAMERA -> CameraLensType.CAMERA_LENS_RGB
    else -> null
}

/** The stream sources that a storage choice stands for (multispectral is its four bands). */
fun List<AutoflyStorageLensSource>.toAutoflyVideoStreamSources(): List<AutoflyCameraVideoStreamSource> =
    flatMap { source ->
        when (source) {
            // Each storage choice expands to its sources. For example, [WIDE, WIDE, MULTISPECTRAL]
            // gives six entries before distinct() and five after it: WIDE followed by the four
            // bands. The order follows first appearance.
            AutoflyStorageLensSource.VISION -> listOf(AutoflyCameraVideoStreamSource.VISION_CAMERA)
            AutoflyStorageLensSource.INFRARED_THERMAL -> listOf(AutoflyCameraVideoStreamSource.INFRARED_THERMAL)
            AutoflyStorageLensSource.WIDE -> listOf(AutoflyCameraVideoStreamSource.WIDE)
            AutoflyStorageLensSource.ZOOM -> listOf(AutoflyCameraVideoStreamSource.ZOOM)
            AutoflyStorageLensSource.RGB -> listOf(AutoflyCameraVideoStreamSource.RGB_CAMERA)
            AutoflyStorageLensSource.MULTISPECTRAL -> listOf(
                AutoflyCameraVideoStreamSource.MS_G_CAMERA,
                AutoflyCameraVideoStreamSource.MS_R_CAMERA,
                AutoflyCameraVideoStreamSource.MS_RE_CAMERA,
                AutoflyCameraVideoStreamSource.MS_NIR_CAMERA,
            )
        }
    }.distinct()

/** The lenses this camera can store photos from, by the same rules as toStorageLensSource. */
fun CameraType.availableStorageLenses(): List<AutoflyStorageLensSource> =
    listOf(
        AutoflyCameraVideoStreamSource.WIDE,
        AutoflyCameraVideoStreamSource.ZOOM,
        AutoflyCameraVideoStreamSource.INFRARED_THERMAL,
    ).mapNotNull { it.toStorageLensSource(name) }.distinct()

/** A missing palette is UNKNOWN; the two enums share their names. */
fun CameraThermalPalette?.toAutoflyThermalPalette(): AutoflyThermalPalette =
    AutoflyThermalPalette.entries.firstOrNull { it.name == this?.name } ?: AutoflyThermalPalette.UNKNOWN

/**
 * The palettes are matched by name. A model palette whose name the SDK lacks, including a model
 * UNKNOWN, gives the SDK's UNKNOWN.
 */
fun AutoflyThermalPalette.toCameraThermalPalette(): CameraThermalPalette =
    CameraThermalPalette.entries.firstOrNull { it.name == name } ?: CameraThermalPalette.UNKNOWN

/** Display name of a colour profile, e.g. D_LOG_M gives "D-Log M"; UNKNOWN gives null. */
fun CameraColor.toAutoflyLabel(): String? = when (this) {
    // These profiles have a spelling of their own. Any other profile is built from its enum name:
    // each underscore becomes a space and each word is capitalised, so a name of the form ABC_DEF
    // gives "Abc Def".
    CameraColor.UNKNOWN -> null
    CameraColor.NONE -> "None"
    CameraColor.D_LOG -> "D-Log"
    CameraColor.D_LOG_M -> "D-Log M"
    CameraColor.D_CINE_LIKE -> "D-Cinelike"
    CameraColor.HLG -> "HLG"
    CameraColor.REC709 -> "Rec.709"
    else -> name.split('_').joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }
}

/** The storage in use; its left capacity is taken as MB. */
fun CameraStorageInfos.toAutoflyStorageInfo(): AutoflyCameraStorageInfo {
    // The current storage's info may be null. The state then reads NOT_INSERTED, the capacity 0,
    // and the photo and video counts null.
    val info = currentCameraStorageInfo
    return AutoflyCameraStorageInfo(
        location = if (currentStorageType == CameraStorageLocation.SDCARD || currentStorageType == null) {
            // A missing storage type is treated as the SD card. Only a known type other than
            // SDCARD gives INTERNAL.
            StorageLocation.SD_CARD
        } else {
            StorageLocation.INTERNAL
        },
        state = when (info?.storageState) {
            SDCardLoadState.INSERTED -> AutoflyStorageState.NORMAL
            // A missing load state counts as NOT_INSERTED. Any load state other than these two,
            // such as an error or a full card, falls to WARNING.
            SDCardLoadState.NOT_INSERTED, null -> AutoflyStorageState.NOT_INSERTED
            else -> AutoflyStorageState.WARNING
        },
        availableCapacityMb = info?.storageLeftCapacity ?: 0,
        availableCaptureCount = info?.availablePhotoCount,
        availableRecordingSeconds = info?.availableVideoDuration,
    )
}

/** True when any LED is set to turn off while shooting. */
fun AutoTurnOffLEDMsg.isLedOffWhenShooting(): Boolean =
    listOf(
        frontLEDAutoTurnOffEnabled,
        backLEDAutoTurnOffEnabled,
        navigationLEDAutoTurnOffEnabled,
        statusLEDAutoTurnOffEnabled,
        beaconLEDAutoTurnOffEnabled,
    ).any { it == true }

/** Sets every LED's turn-off flag to [off]; a missing message starts from an empty one. */
fun AutoTurnOffLEDMsg?.withLedOffWhenShooting(off: Boolean): AutoTurnOffLEDMsg =
    (this ?: AutoTurnOffLEDMsg()).apply {
        // apply changes the receiver and returns it, so a message passed in is changed in place
        // and handed back. Only a null receiver gets a fresh message.
        frontLEDAutoTurnOffEnabled = off
        backLEDAutoTurnOffEnabled = off
        navigationLEDAutoTurnOffEnabled = off
        statusLEDAutoTurnOffEnabled = off
        beaconLEDAutoTurnOffEnabled = off
    }

/**
 * The offsets are matched by name. An SDK offset whose name the model lacks, such as UNKNOWN if
 * the model has no such entry, gives null.
 */
fun PhotoAEBExposureOffset.toAutoflyFormat(): AutoflyAEBExposureOffset? =
    AutoflyAEBExposureOffset.entries.firstOrNull { it.name == name }

/**
 * This is the reverse lookup by name. A model offset with no SDK entry of the same name is sent as
 * UNKNOWN.
 */
fun AutoflyAEBExposureOffset.toSdkFormat(): PhotoAEBExposureOffset =
    PhotoAEBExposureOffset.entries.firstOrNull { it.name == name } ?: PhotoAEBExposureOffset.UNKNOWN

/** 3, 5 or 7 photos; a count in between rounds up and one above 7 takes 7. */
fun Int.toPhotoAEBPhotoCount(): PhotoAEBPhotoCount = when {
    // Zero and negative counts also give COUNT_3. For example, 4 gives COUNT_5 and 6 gives
    // COUNT_7. PhotoAEBPhotoCount?.toInt turns the result back into 3, 5 or 7.
    this <= 3 -> PhotoAEBPhotoCount.COUNT_3
    this <= 5 -> PhotoAEBPhotoCount.COUNT_5
    else -> PhotoAEBPhotoCount.COUNT_7
}

/**
 * Only the nine listed modes have model values. Any other SDK panorama mode gives null.
 */
fun PhotoPanoramaMode.toAutoflyFormat(): AutoflyPanoramaMode? = when (this) {
    PhotoPanoramaMode.MODE_NONE -> AutoflyPanoramaMode.MODE_NONE
    PhotoPanoramaMode.MODE_1x3 -> AutoflyPanoramaMode.MODE_1X3
    PhotoPanoramaMode.MODE_3x3 -> AutoflyPanoramaMode.MODE_3X3
    PhotoPanoramaMode.MODE_3x1 -> AutoflyPanoramaMode.MODE_3X1
    PhotoPanoramaMode.MODE_SPHERE -> AutoflyPanoramaMode.MODE_SPHERE
    PhotoPanoramaMode.MODE_BOKEH -> AutoflyPanoramaMode.MODE_BOKEH
    PhotoPanoramaMode.MODE_GESTURE -> AutoflyPanoramaMode.MODE_GESTURE
    PhotoPanoramaMode.MODE_SCROLL_180 -> AutoflyPanoramaMode.MODE_SCROLL_180
    PhotoPanoramaMode.MODE_SUPER_RESOLUTION -> AutoflyPanoramaMode.MODE_SUPER_RESOLUTION
    else -> null
}

/**
 * The when is exhaustive, and each of the nine model modes goes back to the SDK mode it came from.
 */
fun AutoflyPanoramaMode.toSdkFormat(): PhotoPanoramaMode = when (this) {
    AutoflyPanoramaMode.MODE_NONE -> PhotoPanoramaMode.MODE_NONE
    AutoflyPanoramaMode.MODE_1X3 -> PhotoPanoramaMode.MODE_1x3
    AutoflyPanoramaMode.MODE_3X3 -> PhotoPanoramaMode.MODE_3x3
    AutoflyPanoramaMode.MODE_3X1 -> PhotoPanoramaMode.MODE_3x1
    AutoflyPanoramaMode.MODE_SPHERE -> PhotoPanoramaMode.MODE_SPHERE
    AutoflyPanoramaMode.MODE_BOKEH -> PhotoPanoramaMode.MODE_BOKEH
    AutoflyPanoramaMode.MODE_GESTURE -> PhotoPanoramaMode.MODE_GESTURE
    AutoflyPanoramaMode.MODE_SCROLL_180 -> PhotoPanoramaMode.MODE_SCROLL_180
    AutoflyPanoramaMode.MODE_SUPER_RESOLUTION -> PhotoPanoramaMode.MODE_SUPER_RESOLUTION
}

// Exposure labels. Values with no setting (FIXED, UNKNOWN) have no label.

fun CameraExposureCompensation.toEvLabel(): String? =
    if (this == CameraExposureCompensation.FIXED || this == CameraExposureCompensation.UNKNOWN) null
    else evLabelFromEnumName(name)

/**
 * The value comes from parsing the label text. FIXED, UNKNOWN and any label that is not a plain
 * number give null.
 */
fun CameraExposureCompensation.toEvValue(): Float? = toEvLabel()?.toFloatOrNull()

/**
 * Moves two entries (about 2/3 EV) up or down, clamped to the ±5.0 EV ends. FIXED, UNKNOWN and a
 * missing value give null.
 */
fun CameraExposureCompensation?.next(isUp: Boolean): CameraExposureCompensation? {
    // A null, FIXED or UNKNOWN value cannot be stepped, so the caller gets null and keeps its
    // current setting.
    if (this == null || this == CameraExposureCompensation.FIXED || this == CameraExposureCompensation.UNKNOWN) return null
    // The stepping works on positions in the SDK's declaration order, so the result depends on
    // that order.
    val values = CameraExposureCompensation.entries
    val current = values.indexOf(this)
    // The index of POS_5P0EV sets the top end, so a step up never lands on an entry declared after
    // it.
    val max = values.indexOf(CameraExposureCompensation.POS_5P0EV)
    return when {
        // At an index of 2 or below, a step down returns NEG_5P0EV instead of indexing below zero.
        // For example, index 1 going down gives NEG_5P0EV, not index -1.
        !isUp && current <= 2 -> CameraExposureCompensation.NEG_5P0EV
        // Near the top, a step up returns POS_5P0EV. For example, one place below it, going up,
        // gives POS_5P0EV rather than stepping past it.
        isUp && current >= max - 2 -> CameraExposureCompensation.POS_5P0EV
        else -> values[if (isUp) current + 2 else current - 2]
    }
}

/** Whole steps from -5 to 5, e.g. -4 gives NEG_4P0EV; values outside clamp to the ends. */
fun exposureCompensationValue(value: Int): CameraExposureCompensation = when {
    // Any value of -5 or lower gives NEG_5P0EV. For example, -9 clamps to the bottom end.
    value <= -5 -> CameraExposureCompensation.NEG_5P0EV
    value == -4 -> CameraExposureCompensation.NEG_4P0EV
    value == -3 -> CameraExposureCompensation.NEG_3P0EV
    value == -2 -> CameraExposureCompensation.NEG_2P0EV
    value == -1 -> CameraExposureCompensation.NEG_1P0EV
    // Zero maps to the entry named NEG_0EV.
    value == 0 -> CameraExposureCompensation.NEG_0EV
    value == 1 -> CameraExposureCompensation.POS_1P0EV
    value == 2 -> CameraExposureCompensation.POS_2P0EV
    value == 3 -> CameraExposureCompensation.POS_3P0EV
    // Any value not matched above, meaning 5 or more, falls to the else branch and gives
    // POS_5P0EV.
    value == 4 -> CameraExposureCompensation.POS_4P0EV
    else -> CameraExposureCompensation.POS_5P0EV
}

/** "AUTO" for automatic ISO, else the number, e.g. ISO_400 gives "400". */
fun CameraISO.toIsoLabel(): String? = when (this) {
    // Both automatic modes share the "AUTO" label.
    CameraISO.ISO_AUTO, CameraISO.ISO_AUTO_HIGH_SENSE -> "AUTO"
    // A fixed or unknown ISO has no number, so there is no label for it.
    CameraISO.ISO_FIXED, CameraISO.UNKNOWN -> null
    else -> name.removePrefix("ISO_")
}

/** "AUTO" for automatic aperture, else e.g. F2_8 gives "f/2.8". */
fun CameraAperture.toApertureLabel(): String? = when (this) {
    // For the remaining apertures, the leading F is removed and the underscore becomes a point:
    // F2_8 gives "2_8", then "2.8", then "f/2.8".
    CameraAperture.F_AUTO -> "AUTO"
    CameraAperture.UNKNOWN -> null
    else -> "f/" + name.removePrefix("F").replace('_', '.')
}

/** "AUTO" for automatic shutter; fractions as "1/8000", whole seconds as 2", e.g. 1DOT3 gives 1.3". */
fun CameraShutterSpeed.toShutterLabel(): String? {
    // Automatic and unknown speeds are settled before the enum name is parsed.
    if (this == CameraShutterSpeed.SHUTTER_SPEED_AUTO) return "AUTO"
    if (this == CameraShutterSpeed.UNKNOWN) return null
    // The label is built from the enum name, with each DOT turned into a decimal point.
    val speed = name.removePrefix("SHUTTER_SPEED").replace("DOT", ".")
    return if (speed.startsWith("1_")) "1/" + speed.removePrefix("1_") else "$speed\""
}
