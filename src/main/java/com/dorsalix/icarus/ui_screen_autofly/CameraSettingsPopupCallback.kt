/*
 * Links the camera settings popup's callback interface to the settings manager. Each user action
 * is first forwarded to the manager held in a shared Ref.ObjectRef and then reported through the
 * fragment's trackCameraSetting with a snake_case key and a string value. The manager is read from
 * the ref on every call, so it can be set or replaced after this callback is built. While the ref
 * holds null the change is skipped, but the tracking call still runs. Enum values are tracked by
 * name, numbers and booleans via toString, and the valueless actions (format, reset) pass null.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyAEBExposureOffset
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyPanoramaMode
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsManager
import com.dorsalix.icarus.ui_common.camera_settings.CameraSettingsCallback
import kotlin.jvm.internal.Ref

class CameraSettingsPopupCallback(
    private val cameraSettingsManager: Ref.ObjectRef<AutoflyCameraSettingsManager?>,
    private val fragment: BaseAutoflyFragment<*>
) : CameraSettingsCallback {
    override fun changeCameraMode(cameraMode: AutoflyCameraMode) {
        cameraSettingsManager.element?.changeCameraMode(cameraMode)
        fragment.trackCameraSetting("camera_mode", cameraMode.name)
    }

    /**
     * The interface calls this a shoot time, while the manager method it feeds is
     * changeIntervalShootSeconds; the tracked value is the same integer as text, for example "5".
     */
    override fun changeIntervalShootTime(interval: Int) {
        cameraSettingsManager.element?.changeIntervalShootSeconds(interval)
        fragment.trackCameraSetting("interval_shoot_time", interval.toString())
    }

    override fun changeIntervalShootCount(photosCount: Int) {
        cameraSettingsManager.element?.changeIntervalShootPhotosCount(photosCount)
        fragment.trackCameraSetting("interval_shoot_count", photosCount.toString())
    }

    override fun changeAEBExposureOffset(offset: AutoflyAEBExposureOffset) {
        cameraSettingsManager.element?.changeAEBExposureOffset(offset)
        fragment.trackCameraSetting("aeb_exposure_offset", offset.name)
    }

    override fun changeAEBPhotoCount(count: Int) {
        cameraSettingsManager.element?.changeAEBPhotoCount(count)
        fragment.trackCameraSetting("aeb_photo_count", count.toString())
    }

    override fun changePanoramaMode(mode: AutoflyPanoramaMode) {
        cameraSettingsManager.element?.changePanoramaMode(mode)
        fragment.trackCameraSetting("panorama_mode", mode.name)
    }

    override fun changePhotoRatio(ratio: AutoflyPhotoRatio) {
        cameraSettingsManager.element?.changePhotoRatio(ratio)
        fragment.trackCameraSetting("photo_ratio", ratio.name)
    }

    override fun changePhotoFormat(format: AutoflyPhotoFormat) {
        cameraSettingsManager.element?.changePhotoFormat(format)
        fragment.trackCameraSetting("photo_format", format.name)
    }

    /**
     * The interface name is changeResolution, but the manager method and the tracking key both
     * refer specifically to video resolution.
     */
    override fun changeResolution(resolution: AutoflyCameraVideoResolution) {
        cameraSettingsManager.element?.changeVideoResolution(resolution)
        fragment.trackCameraSetting("video_resolution", resolution.name)
    }

    override fun changeFrameRate(frameRate: AutoflyCameraFrameRate) {
        cameraSettingsManager.element?.changeVideoFrameRate(frameRate)
        fragment.trackCameraSetting("video_frame_rate", frameRate.name)
    }

    /**
     * Tracked with a null value because the action carries no setting; the event is still sent
     * even when no manager is present.
     */
    override fun formatSDCard() {
        cameraSettingsManager.element?.formatSdCard()
        fragment.trackCameraSetting("format_sd_card", null)
    }

    /**
     * The tracked value joins the lens name and the flag with a colon, for example "<name>:true",
     * so one key covers both selecting and deselecting a lens.
     */
    override fun onStorageLensSelected(storageLens: AutoflyStorageLensSource, isSelected: Boolean) {
        cameraSettingsManager.element?.changeStorageLens(storageLens, isSelected)
        fragment.trackCameraSetting("storage_lens", "${storageLens.name}:$isSelected")
    }

    override fun onUseCurrentVideoFeedStorageLens(use: Boolean) {
        cameraSettingsManager.element?.changeUseCurrentVideoFeedStorageLens(use)
        fragment.trackCameraSetting("use_current_video_feed_lens", use.toString())
    }

    /**
     * Like formatSDCard, this is tracked with a null value, and the event is recorded even when
     * the ref holds no manager.
     */
    override fun resetCameraSettings() {
        cameraSettingsManager.element?.resetCameraSettings()
        fragment.trackCameraSetting("reset_camera_settings", null)
    }

    override fun changeLEDOffWhenShooting(isOff: Boolean) {
        cameraSettingsManager.element?.changeLEDOffWhenShooting(isOff)
        fragment.trackCameraSetting("led_off_when_shooting", isOff.toString())
    }

    override fun changeLockGimbalWhenShooting(isLocked: Boolean) {
        cameraSettingsManager.element?.changeLockGimbalWhenShooting(isLocked)
        fragment.trackCameraSetting("lock_gimbal_when_shooting", isLocked.toString())
    }
}
