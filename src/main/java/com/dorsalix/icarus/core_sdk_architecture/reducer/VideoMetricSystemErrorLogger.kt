/*
 * Writes a warning log, tagged VideoReducer.TAG, for a Boolean video flow error.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoMetricSystemErrorLogger : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    /**
     * The collector is not used, so no value is emitted.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
