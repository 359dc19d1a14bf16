/*
 * Logs a Boolean video flow error as a warning tagged VideoReducer.TAG.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoAeLockErrorLogger : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    /**
     * No value is sent to collector after the error.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
