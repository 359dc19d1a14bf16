package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.CameraAlert
import kotlinx.coroutines.flow.FlowCollector

/** Error handler for a wired [CameraAlert] flow. */
internal suspend fun FlowCollector<CameraAlert>.onCameraAlertError(e: Throwable) {
    // Errors are swallowed.
}
