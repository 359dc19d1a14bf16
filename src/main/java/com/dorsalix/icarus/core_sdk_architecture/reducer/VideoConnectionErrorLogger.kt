/*
 * Writes a warning log, tagged VideoReducer.TAG, for an error from a Boolean video flow.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoConnectionErrorLogger : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    /**
     * The collector is ignored, so nothing is emitted.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
