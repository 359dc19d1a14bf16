/*
 * Turns a Boolean flow error into a warning log tagged VideoReducer.TAG.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ConductorIsTrackingErrorLogger : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    /**
     * The collector is unused, so no fallback value is emitted.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "conductor tracker flow error")
    }
}
