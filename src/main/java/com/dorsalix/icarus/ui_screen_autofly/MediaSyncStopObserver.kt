/*
 * Stops the running media sync service when a Boolean flow emits true. Collection runs only while
 * the owner's lifecycle is at least the given state and restarts each time it returns there.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_media.SyncMediaService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class MediaSyncStopObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: BaseAutoflyFragment<*>,
) {

    suspend fun observe() {
        owner.repeatOnLifecycle(state) {
            flow
                // Upstream errors are swallowed so collection ends quietly.
                .catch { }
                .collect(object : FlowCollector<Boolean> {
                    override suspend fun emit(value: Boolean) {
                        // False emissions are ignored, and no stop is sent unless the fragment
                        // reports the service running; without a context nothing is stopped.
                        if (value && fragment.isMediaSyncServiceRunning) {
                            fragment.context?.let { SyncMediaService.stop(it) }
                        }
                    }
                })
        }
    }
}
