package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so the flow completes instead of rethrowing e.
 */
internal suspend fun FlowCollector<SyncResult>.syncResultsCatch(e: Throwable) {
    // Errors from the flow are ignored.
}
