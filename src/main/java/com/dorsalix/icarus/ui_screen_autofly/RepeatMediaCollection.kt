/*
 * Runs sync-result snackbar collection while the owner is at least in the given state, cancelling
 * it below that state, restarting on return, and suspending until the owner is destroyed.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.flow.Flow

suspend fun repeatMediaCollection(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<SyncResult?>,
    fragment: BaseAutoflyFragment<*>
) {
    owner.repeatOnLifecycle(state) {
        collectSyncResultFlow(flow, fragment)
    }
}
