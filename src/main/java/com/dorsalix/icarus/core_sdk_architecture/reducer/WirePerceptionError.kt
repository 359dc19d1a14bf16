/*
 * Handler for failures in the perception stream, which would otherwise produce AirSenseLevel
 * values.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AirSenseLevel
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** `(FlowCollector<AirSenseLevel>, Throwable) -> Unit` holder. */
internal class WirePerceptionError : suspend (FlowCollector<AirSenseLevel>, Throwable) -> Unit {
    /**
     * Records the error with the reducer's tag and emits no replacement AirSenseLevel to the
     * collector.
     */
    override suspend fun invoke(collector: FlowCollector<AirSenseLevel>, e: Throwable) {
        Timber.tag(TopPanelReducer.Companion.TAG).e(e, "perception flow failed")
    }
}
