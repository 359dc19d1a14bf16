/*
 * Logs a battery flow failure at error level under TopPanelReducer's tag, and emits nothing to the
 * collector.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun logBatteryError(collector: FlowCollector<BatteryWidgetState>, e: Throwable) {
    Timber.tag(TopPanelReducer.TAG).e(e, "battery flow failed")
}
