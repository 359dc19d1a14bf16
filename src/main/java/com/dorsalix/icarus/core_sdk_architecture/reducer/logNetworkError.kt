/*
 * Logs a network flow failure at error level under TopPanelReducer's tag; nothing is emitted.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun logNetworkError(collector: FlowCollector<Boolean>, e: Throwable) {
    Timber.tag(TopPanelReducer.TAG).e(e, "network flow failed")
}
