/*
 * Feeds each emitted Boolean into a SyncVisibilityCollector. If the upstream flow throws,
 * collection ends and the exception does not reach the caller.
 */
package com.dorsalix.icarus.ui_media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.collectSyncVisibility(
    flow: Flow<Boolean>,
    syncVisibilityCollector: MediaFragment,
) {
    flow
        .catch { throwable -> }
        .collect(SyncVisibilityCollector(syncVisibilityCollector, this))
}
