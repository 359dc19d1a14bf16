/*
 * Logs an AutoflyCameraVideoStreamSource flow error as a warning under VideoReducer.TAG, using the
 * shared "video flow error" message.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoStreamSourceErrorLogger : suspend (FlowCollector<AutoflyCameraVideoStreamSource>, Throwable) -> Unit {
    /**
     * The collector is unused, so no substitute stream source is emitted.
     */
    override suspend fun invoke(collector: FlowCollector<AutoflyCameraVideoStreamSource>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
