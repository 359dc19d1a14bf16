/*
 * Turns camera-setting enums into display text and resource ids for the camera settings views.
 * Modes, panorama modes, storage lenses and stream sources get localized labels, either resolved
 * with a Context or returned as resource ids. Exposure offsets, photo ratios and frame rates build
 * their text from the enum constant's own name, so that text depends on the constants keeping
 * their spelling pattern. For the exposure offset, trailing zeros and a trailing point are trimmed
 * and an empty result becomes "0", so a constant named OFFSET_0P0EV would read "0 EV".
 * visiblePhotoCaptureSources reuses the storage lens labels to join several lenses into one line.
 */
package com.dorsalix.icarus.core_common.extensions

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource

/**
 * There is a short label for every camera mode, UNKNOWN included, resolved right away with the
 * given context.
 */
fun AutoflyCameraMode.shortDisplayName(context: Context): String = context.getString(when (this) {
    AutoflyCameraMode.SHOOT_PHOTO -> R.string.camera_mode_shoot_photo
    AutoflyCameraMode.RECORD_VIDEO -> R.string.camera_mode_record_video
    AutoflyCameraMode.PLAYBACK -> R.string.camera_mode_playback
    AutoflyCameraMode.MEDIA_DOWNLOAD -> R.string.camera_mode_media_download
    AutoflyCameraMode.SHOOT_PHOTO_BURST -> R.string.camera_mode_shoot_photo_burst
    AutoflyCameraMode.SHOOT_PHOTO_INTERVAL -> R.string.camera_mode_shoot_photo_interval
    AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT -> R.string.camera_mode_shoot_photo_hyper_light
    AutoflyCameraMode.SHOOT_PHOTO_PANORAMA -> R.string.camera_mode_shoot_photo_panorama
    AutoflyCameraMode.SHOOT_PHOTO_AEB -> R.string.camera_mode_shoot_photo_aeb
    AutoflyCameraMode.BROADCAST -> R.string.camera_mode_broadcast
    AutoflyCameraMode.UNKNOWN -> R.string.camera_mode_unknown
})

/**
 * A line on what the photo mode does; null for modes that are not photo modes.
 */
fun AutoflyCameraMode.description(context: Context): String? = when (this) {
    // Only the six photo modes have a description. RECORD_VIDEO, PLAYBACK, MEDIA_DOWNLOAD,
    // BROADCAST and UNKNOWN fall into the else and return null, as will any mode added later, so
    // callers must handle null.
    AutoflyCameraMode.SHOOT_PHOTO -> context.getString(R.string.camera_mode_shoot_photo_description)
    AutoflyCameraMode.SHOOT_PHOTO_BURST -> context.getString(R.string.camera_mode_shoot_photo_burst_description)
    AutoflyCameraMode.SHOOT_PHOTO_INTERVAL -> context.getString(R.string.camera_mode_shoot_photo_interval_description)
    AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT -> context.getString(R.string.camera_mode_shoot_photo_hyper_light_description)
    AutoflyCameraMode.SHOOT_PHOTO_PANORAMA -> context.getString(R.string.camera_mode_shoot_photo_panorama_description)
    AutoflyCameraMode.SHOOT_PHOTO_AEB -> context.getString(R.string.camera_mode_shoot_photo_aeb_description)
    else -> null
}

/**
 * Panorama labels come from resources, so MODE_1X3 and MODE_3X1 are separate strings; MODE_NONE
 * has a label too.
 */
fun AutoflyPanoramaMode.shortDisplayName(context: Context): String = context.getString(when (this) {
    AutoflyPanoramaMode.MODE_NONE -> R.string.panorama_mode_none
    AutoflyPanoramaMode.MODE_1X3 -> R.string.panorama_mode_1x3
    AutoflyPanoramaMode.MODE_3X3 -> R.string.panorama_mode_3x3
    AutoflyPanoramaMode.MODE_3X1 -> R.string.panorama_mode_3x1
    AutoflyPanoramaMode.MODE_SPHERE -> R.string.panorama_mode_sphere
    AutoflyPanoramaMode.MODE_BOKEH -> R.string.panorama_mode_bokeh
    AutoflyPanoramaMode.MODE_GESTURE -> R.string.panorama_mode_gesture
    AutoflyPanoramaMode.MODE_SCROLL_180 -> R.string.panorama_mode_scroll_180
    AutoflyPanoramaMode.MODE_SUPER_RESOLUTION -> R.string.panorama_mode_super_resolution
})

/** "0.3 EV" for OFFSET_0P3EV. */
fun AutoflyAEBExposureOffset.shortDisplayName(): String =
    name.removePrefix("OFFSET_").removeSuffix("EV").replace('P', '.').trimEnd('0').trimEnd('.').ifEmpty { "0" } + " EV"

/** "4:3" for RATIO_4_3. */
fun AutoflyPhotoRatio.shortDisplayName(): String = name.removePrefix("RATIO_").replace('_', ':')

/**
 * These are fixed literals, not resources, so the text is the same in every locale. JPEG_AND_RAW
 * is the only label that differs from its constant name.
 */
fun AutoflyPhotoFormat.shortDisplayName(): String = when (this) {
    AutoflyPhotoFormat.JPEG -> "JPEG"
    AutoflyPhotoFormat.RAW -> "RAW"
    AutoflyPhotoFormat.JPEG_AND_RAW -> "JPEG+RAW"
}

/**
 * These are also literal labels, written out one by one rather than derived from the constant name
 * as frame rates are; RES_FULL_HD, for example, reads "Full HD".
 */
fun AutoflyCameraVideoResolution.shortDisplayName(): String = when (this) {
    AutoflyCameraVideoResolution.RES_HD -> "HD"
    AutoflyCameraVideoResolution.RES_FULL_HD -> "Full HD"
    AutoflyCameraVideoResolution.RES_2K -> "2K"
    AutoflyCameraVideoResolution.RES_4K -> "4K"
    AutoflyCameraVideoResolution.RES_8K -> "8K"
}

/** "30 fps" for FPS_30. */
fun AutoflyCameraFrameRate.shortDisplayName(): String = name.removePrefix("FPS_") + " fps"

/**
 * Every resolution returns the same video-setting icon, whatever its value.
 */
@DrawableRes
fun AutoflyCameraVideoResolution.iconRes(): Int = R.drawable.ic_camera_video_setting

/**
 * This is the same icon as for resolutions, whatever the frame rate.
 */
@DrawableRes
fun AutoflyCameraFrameRate.iconRes(): Int = R.drawable.ic_camera_video_setting

/**
 * Each storage lens has its own label; visiblePhotoCaptureSources below resolves this for every
 * lens in a list.
 */
@StringRes
fun AutoflyStorageLensSource.visibleNameRes(): Int = when (this) {
    AutoflyStorageLensSource.VISION -> R.string.storage_lens_vision
    AutoflyStorageLensSource.INFRARED_THERMAL -> R.string.storage_lens_infrared_thermal
    AutoflyStorageLensSource.WIDE -> R.string.storage_lens_wide
    AutoflyStorageLensSource.ZOOM -> R.string.storage_lens_zoom
    AutoflyStorageLensSource.MULTISPECTRAL -> R.string.storage_lens_multispectral
    AutoflyStorageLensSource.RGB -> R.string.storage_lens_rgb
}

/**
 * The lenses a photo is saved from, e.g. "Wide, Zoom".
 */
fun List<AutoflyStorageLensSource>.visiblePhotoCaptureSources(context: Context): String =
    joinToString(", ") { context.getString(it.visibleNameRes()) }

/**
 * Each of the thirteen stream sources maps to its own label. The when has no else, so a source
 * added to the enum must get a branch here before the code compiles.
 */
@StringRes
fun AutoflyCameraVideoStreamSource.visibleNameRes(): Int = when (this) {
    AutoflyCameraVideoStreamSource.DEFAULT -> R.string.video_source_default
    AutoflyCameraVideoStreamSource.WIDE -> R.string.video_source_wide
    AutoflyCameraVideoStreamSource.ZOOM -> R.string.video_source_zoom
    AutoflyCameraVideoStreamSource.INFRARED_THERMAL -> R.string.video_source_infrared_thermal
    AutoflyCameraVideoStreamSource.NDVI_CAMERA -> R.string.video_source_ndvi_camera
    AutoflyCameraVideoStreamSource.VISION_CAMERA -> R.string.video_source_vision_camera
    AutoflyCameraVideoStreamSource.MS_G_CAMERA -> R.string.video_source_ms_g_camera
    AutoflyCameraVideoStreamSource.MS_R_CAMERA -> R.string.video_source_ms_r_camera
    AutoflyCameraVideoStreamSource.MS_RE_CAMERA -> R.string.video_source_ms_re_camera
    AutoflyCameraVideoStreamSource.MS_NIR_CAMERA -> R.string.video_source_ms_nir_camera
    AutoflyCameraVideoStreamSource.RGB_CAMERA -> R.string.video_source_rgb_camera
    AutoflyCameraVideoStreamSource.UNKNOWN -> R.string.video_source_unknown
    AutoflyCameraVideoStreamSource.POINT_CLOUD_CAMERA -> R.string.video_source_point_cloud_camera
}
