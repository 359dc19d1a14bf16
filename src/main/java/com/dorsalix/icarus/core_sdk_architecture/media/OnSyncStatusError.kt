package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.SyncStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow catch handler for sync status: no-op.
 */
private suspend fun FlowCollector<SyncStatus>.onSyncStatusError(e: Throwable) {
    // The error is ignored
}
