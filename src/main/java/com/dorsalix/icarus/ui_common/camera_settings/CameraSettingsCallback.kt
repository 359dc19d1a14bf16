/*
 * Declares the actions a camera settings screen reports to its host: resetting settings,
 * formatting the SD card, choosing storage lens sources, and changing single values for camera
 * mode, video, photo, interval shooting, AEB, panorama and gimbal and LED behaviour while
 * shooting. Every method returns Unit, so an implementation applies or forwards each change
 * itself, and the interface sets no order between calls.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource

interface CameraSettingsCallback {
    fun resetCameraSettings()
    fun formatSDCard()
    /**
     * The boolean gives the new state for this one source only, not the full set of selected
     * sources.
     */
    fun onStorageLensSelected(storageLens: AutoflyStorageLensSource, isSelected: Boolean)
    fun onUseCurrentVideoFeedStorageLens(use: Boolean)
    fun changeCameraMode(cameraMode: AutoflyCameraMode)
    fun changeResolution(resolution: AutoflyCameraVideoResolution)
    fun changeFrameRate(frameRate: AutoflyCameraFrameRate)
    fun changePhotoFormat(format: AutoflyPhotoFormat)
    fun changePhotoRatio(ratio: AutoflyPhotoRatio)
    /**
     * Interval shooting is set through two separate calls, photo count and interval, each a raw
     * Int with no range checked here.
     */
    fun changeIntervalShootCount(photosCount: Int)
    fun changeIntervalShootTime(interval: Int)
    fun changeAEBPhotoCount(count: Int)
    fun changeAEBExposureOffset(offset: AutoflyAEBExposureOffset)
    fun changePanoramaMode(mode: AutoflyPanoramaMode)
    fun changeLockGimbalWhenShooting(isLocked: Boolean)
    fun changeLEDOffWhenShooting(isOff: Boolean)
}
