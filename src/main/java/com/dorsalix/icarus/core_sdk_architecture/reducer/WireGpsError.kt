/*
 * Handler for failures in the GPS state stream.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.GpsWidgetState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** `(FlowCollector<GpsWidgetState>, Throwable) -> Unit` holder. */
internal class WireGpsError : suspend (FlowCollector<GpsWidgetState>, Throwable) -> Unit {
    /**
     * Logs the throwable under the reducer's tag and emits nothing to the given collector, so no
     * fallback GpsWidgetState is produced.
     */
    override suspend fun invoke(collector: FlowCollector<GpsWidgetState>, e: Throwable) {
        Timber.tag(TopPanelReducer.Companion.TAG).e(e, "gps flow failed")
    }
}
