/*
 * Logs an rcLte flow failure at error level under TopPanelReducer's tag, sending no value to the
 * collector.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RcLteSignalState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun logRcLteError(collector: FlowCollector<RcLteSignalState>, e: Throwable) {
    Timber.tag(TopPanelReducer.TAG).e(e, "rcLte flow failed")
}
