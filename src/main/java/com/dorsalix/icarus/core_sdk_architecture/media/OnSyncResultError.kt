package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow catch handler for sync results: no-op.
 */
private suspend fun FlowCollector<SyncResult?>.onSyncResultError(e: Throwable) {
    // The error is ignored
}
