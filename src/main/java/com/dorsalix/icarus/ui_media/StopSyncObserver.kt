/*
 * Stops the running media sync service whenever the flow emits true while the owner's lifecycle is
 * at least the given state; upstream flow errors are swallowed.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.isServiceRunning
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class StopSyncObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: MediaFragment
) {
    suspend fun observe() {
        owner.repeatOnLifecycle(state) {
            flow.catch { }.collect { isSuccess ->
                if (!isSuccess) return@collect
                if (isServiceRunning(SyncMediaService::class.java)) {
                    // If the fragment is detached, its context is null and the stop is skipped.
                    fragment.context?.let {
                        SyncMediaService.stop(it)
                    }
                }
            }
        }
    }
}
