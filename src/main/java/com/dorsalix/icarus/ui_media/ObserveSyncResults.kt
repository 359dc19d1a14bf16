/*
 * Collects sync results through collectSyncResults only while owner is at least state; each
 * restart collects the flow anew.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.flow.Flow

suspend fun MediaFragment.observeSyncResults(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<SyncResult>
) {
    owner.repeatOnLifecycle(state) {
        collectSyncResults(this, flow)
    }
}
