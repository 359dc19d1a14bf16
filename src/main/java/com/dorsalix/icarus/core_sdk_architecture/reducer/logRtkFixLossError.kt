/*
 * Logs a failure of the paired RTK state and armed flow under TopPanelReducer's tag, emitting
 * nothing to the collector.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RtkConnectionState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun logRtkFixLossError(collector: FlowCollector<Pair<RtkConnectionState, Boolean>>, e: Throwable) {
    Timber.tag(TopPanelReducer.TAG).e(e, "rtk fix loss flow failed")
}
