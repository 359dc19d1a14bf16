/*
 * Collects sync results into snackbars each time the owner reaches the given lifecycle state and
 * cancels below it; the call returns only once the owner is destroyed.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.flow.Flow

suspend fun repeatSyncResultCollection(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<SyncResult?>,
    fragment: BaseAutoflyFragment<*>
) {
    owner.repeatOnLifecycle(state) {
        collectSyncResultFlow(flow, fragment)
    }
}
