/*
 * Handler for failures in the simulator's Boolean stream.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** `(FlowCollector<Boolean>, Throwable) -> Unit` holder. */
internal class WireSimulatorError : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    /**
     * Logs the error under the reducer's tag and leaves the collector without an emitted value.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        Timber.tag(TopPanelReducer.Companion.TAG).e(e, "simulator flow failed")
    }
}
