/*
 * Waits 100 ms, then pushes a single snapshot of the manager's state into the popup with true as
 * setState's second argument.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsManager
import com.dorsalix.icarus.ui_common.databinding.PopupCameraSettingsBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun refreshCameraSettingsState(
    cameraSettingsManager: Ref.ObjectRef<AutoflyCameraSettingsManager?>,
    binding: PopupCameraSettingsBinding
) {
    delay(100L)
    // If the ref is empty or getState returns null, the view is left unchanged.
    cameraSettingsManager.element?.getState()?.let { state ->
        binding.cameraSettings.setState(state, true)
    }
}
