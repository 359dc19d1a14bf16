/*
 * Starts the media sync service from a Boolean flow, or reports why it cannot. repeatOnLifecycle
 * collects only while the owner's lifecycle is at least the given state, cancelling below it and
 * restarting on return. Each emission asks the fragment's media manager to prepare, then either
 * starts the sync or sends a localized error to the fragment's view model.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.SyncMode
import com.dorsalix.icarus.core_sdk_architecture.media.models.message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class MediaStartSyncObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: BaseAutoflyFragment<*>,
) {

    suspend fun observe() {
        owner.repeatOnLifecycle(state) {
            flow
                .catch { }
                .collect(object : FlowCollector<Boolean> {
                    // The emitted value is never read, so true and false both trigger a start
                    // attempt; nothing happens while the media screen is open.
                    override suspend fun emit(value: Boolean) {
                        if (fragment.baseMediaManager?.isMediaScreenOpen == true) return

                        val isSyncMediaMessageButton = true
                        // A missing media manager counts as "no error" and starts the sync.
                        val error = fragment.baseMediaManager?.prepareToStartMediaService(
                            fragment.isMediaSyncServiceRunning,
                            listOf(),
                        )

                        if (error == null) {
                            val mode = fragment.baseMediaManager?.selectedSyncMode ?: SyncMode.ALL
                            fragment.startSyncMediaService(mode, isSyncMediaMessageButton)
                        } else {
                            // With no context attached the error is dropped, because its message
                            // needs a context to resolve.
                            fragment.context?.let {
                                fragment.iotViewModel.sendSyncAllMediaServiceError(
                                    error.message(it)
                                )
                            }
                        }
                    }
                })
        }
    }
}
