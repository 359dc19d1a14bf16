package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun MediaFragment.collectSyncResults(
    scope: CoroutineScope,
    flow: Flow<SyncResult>
) {
    // An upstream error quietly ends collection; refreshes resume only when the lifecycle restarts
    // it.
    flow
        .catch { syncResultsCatch(it) }
        .collect(
            SyncResultsEmitter(
                scope = scope,
                fragment = this
            )
        )
}
