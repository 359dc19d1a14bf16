/*
 * Mirrors a camera settings flow into the popup's view, passing false as setState's second
 * argument, whereas refreshCameraSettingsState passes true.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.CameraSettingsState
import com.dorsalix.icarus.ui_common.databinding.PopupCameraSettingsBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun collectCameraSettingsState(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<CameraSettingsState>,
    binding: PopupCameraSettingsBinding
) {
    // Suspends until the owner is destroyed and restarts collection each time the lifecycle
    // reaches state again; after a swallowed flow error, updates stop until that restart.
    owner.repeatOnLifecycle(state) {
        flow
            .catch { cause ->
                // Errors from the flow are ignored.
            }
            .collect { state ->
                binding.cameraSettings.setState(state, false)
            }
    }
}
