package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector

/**
 * Because e is dropped, callers cannot tell this failure from an empty flow.
 */
internal suspend fun FlowCollector<SyncStep>.onSyncStartedError(e: Throwable) {
    // The error is ignored so the flow completes without emitting.
}
