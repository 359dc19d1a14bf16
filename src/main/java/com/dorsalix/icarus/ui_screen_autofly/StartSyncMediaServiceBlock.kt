/*
 * Asks the media manager whether the sync media service may start, and starts it only while the
 * fragment is at least STARTED. Each refusal can be reported as a localized error through the IoT
 * view model. A failed preparation reports its own message, and a refused start reports a fixed
 * string.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle

import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import com.dorsalix.icarus.core_sdk_architecture.media.models.message
import com.dorsalix.icarus.ui_media.SyncMediaService

internal suspend fun startSyncMediaServiceBlock(
    manager: AutoflyMediaManager<*>,
    fragment: BaseAutoflyFragment<*>,
    mode: SyncMode,
    shouldSendIotError: Boolean
) {
    val error = manager.prepareToStartMediaService(fragment.isMediaSyncServiceRunning, emptyList())
    if (error != null) {
        if (shouldSendIotError) {
            // A detached fragment has no context, so the error is dropped rather than reported.
            val context = fragment.context ?: return
            fragment.iotViewModel.sendSyncAllMediaServiceError(error.message(context))
        }
        return
    }
    val context = fragment.context ?: return
    // The && short-circuits, so below STARTED no start is attempted and started is false.
    val started = fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            SyncMediaService.start(context, mode, true, fragment.mediaType)

    if (!started && shouldSendIotError) {
        fragment.iotViewModel.sendSyncAllMediaServiceError(
            context.getString(R.string.sync_service_start_not_allowed)
        )
    }
}
