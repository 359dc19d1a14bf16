/*
 * Adds a photo/video toggle to RightPanelReducer that sends executorContract one of two camera
 * modes, logging any failure instead of rethrowing it.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import timber.log.Timber

/**
 * Switches the camera mode between photo (SHOOT_PHOTO) and video (RECORD_VIDEO).
 */
internal suspend fun RightPanelReducer.onPhotoVideoSwitchClick(toVideo: Boolean) {
    try {
        Timber.tag("RightPanelReducer").d("Switching camera mode to ${if (toVideo) "video" else "photo"}")
        // true gives RECORD_VIDEO and false gives SHOOT_PHOTO, so no multi-shot mode is ever set
        // here.
        val mode = if (toVideo) AutoflyCameraMode.RECORD_VIDEO else AutoflyCameraMode.SHOOT_PHOTO
        executorContract.setCameraMode(mode)
    } catch (e: Throwable) {
        Timber.tag("RightPanelReducer").w(e, "Camera mode switch failed")
    }
}
