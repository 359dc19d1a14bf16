/*
 * Handler for failures in the combined system status stream of status and mode pairs.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** `(FlowCollector<Pair<AutoflyDeviceStatus, AutoflyFlightMode>>, Throwable) -> Unit` holder. */
internal class WireSystemStatusError : suspend (FlowCollector<Pair<AutoflyDeviceStatus, AutoflyFlightMode>>, Throwable) -> Unit {
    /**
     * Logs the throwable with the reducer's tag and emits nothing, so collectors receive no
     * default pair after a failure.
     */
    override suspend fun invoke(collector: FlowCollector<Pair<AutoflyDeviceStatus, AutoflyFlightMode>>, e: Throwable) {
        Timber.tag(TopPanelReducer.Companion.TAG).e(e, "system status flow failed")
    }
}
