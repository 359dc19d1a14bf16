package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow catch handler for sync steps: no-op.
 */
private suspend fun FlowCollector<SyncStep?>.onSyncStepError(e: Throwable) {
    // The error is ignored
}
