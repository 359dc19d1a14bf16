/*
 * Logs a remaining flight time flow failure with its throwable under TopPanelReducer's tag; the
 * collector receives no value.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun logRemainingFlightTimeError(
    collector: FlowCollector<RemainingFlightTimeState>,
    e: Throwable
) {
    Timber.tag(TopPanelReducer.TAG).e(e, "remaining flight time flow failed")
}
