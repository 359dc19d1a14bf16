/*
 * Holds one immutable snapshot of camera settings, pairing many selectable values with the list of
 * options they may take, plus defaults for shot counts and intervals. The computed flags below
 * read only those option lists, so a copy with new ranges updates them with no other call.
 */
package com.dorsalix.icarus.core_models.local

data class CameraSettingsState(
    val cameraMode: AutoflyCameraMode? = null,

    val periodicShotIntervalSeconds: Int = 2,
    val periodicShotPhotoCount: Int = 30,

    val aebExposureOffset: AutoflyAEBExposureOffset? = null,
    val aebPhotoCount: Int = 3,
    val aebPhotoCountRange: List<Int> = listOf(3, 5, 7),

    val panoramaMode: AutoflyPanoramaMode? = null,

    val photoRatioRange: List<AutoflyPhotoRatio>? = null,
    val photoRatio: AutoflyPhotoRatio? = null,

    val photoFormat: AutoflyPhotoFormat? = null,
    val photoFormatRange: List<AutoflyPhotoFormat>? = null,

    val videoResolutionRange: List<AutoflyCameraVideoResolution>? = null,
    val videoResolution: AutoflyCameraVideoResolution? = null,

    val videoFrameRateRange: List<AutoflyCameraFrameRate>? = null,
    val videoFrameRate: AutoflyCameraFrameRate? = null,

    val ledOffWhenShooting: Boolean? = null,
    val lockGimbalWhenShooting: Boolean? = null,

    val availableStorageLenses: List<AutoflyStorageLensSource>? = null,
    val storageLenses: List<AutoflyStorageLensSource>? = null,
    val useCurrentVideoFeedStorageLens: Boolean = false,
) {
    /**
     * True only when the list has two or more entries, so a single ratio, an empty list or null
     * all give false, since there is nothing to choose between.
     */
    val photoRatioRangeAvailable: Boolean
        get() = photoRatioRange != null && photoRatioRange.isNotEmpty() && photoRatioRange.size > 1

    val photoFormatRangeAvailable: Boolean
        get() = photoFormatRange != null && photoFormatRange.isNotEmpty() && photoFormatRange.size > 1

    val videoResolutionAvailable: Boolean
        get() = videoResolutionRange != null && videoResolutionRange.isNotEmpty() && videoResolutionRange.size > 1

    val videoFrameRateAvailable: Boolean
        get() = videoFrameRateRange != null && videoFrameRateRange.isNotEmpty() && videoFrameRateRange.size > 1

    /**
     * Unlike storageSettingsCanChange, one available lens already makes this true, while changing
     * needs at least two.
     */
    val storageSettingsAvailable: Boolean
        get() = !(availableStorageLenses == null || availableStorageLenses.isEmpty())

    val storageSettingsCanChange: Boolean
        get() =
            availableStorageLenses != null && availableStorageLenses.isNotEmpty() && availableStorageLenses.size > 1
}
