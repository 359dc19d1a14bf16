/*
 * Logs a device health flow failure, with its throwable, under TopPanelReducer's tag; the
 * collector parameter is accepted, but nothing is emitted to it.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun deviceHealthErrorHandler(
    collector: FlowCollector<Pair<List<AutoflyDeviceHealthMessage>, Set<String>>>,
    e: Throwable,
) {
    Timber.tag(TopPanelReducer.TAG).e(e, "device health flow failed")
}
