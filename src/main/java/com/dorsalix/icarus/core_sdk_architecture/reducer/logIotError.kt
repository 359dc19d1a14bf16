/*
 * Logs an iot flow failure with its throwable under TopPanelReducer's tag, leaving the collector
 * unused.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.IotState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun logIotError(collector: FlowCollector<IotState>, e: Throwable) {
    Timber.tag(TopPanelReducer.TAG).e(e, "iot flow failed")
}
