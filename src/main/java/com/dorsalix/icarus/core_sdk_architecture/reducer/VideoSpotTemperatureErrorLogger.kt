/*
 * Logs a Double video flow error as a warning tagged VideoReducer.TAG.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoSpotTemperatureErrorLogger : suspend (FlowCollector<Double>, Throwable) -> Unit {
    /**
     * No fallback temperature is sent to collector.
     */
    override suspend fun invoke(collector: FlowCollector<Double>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
