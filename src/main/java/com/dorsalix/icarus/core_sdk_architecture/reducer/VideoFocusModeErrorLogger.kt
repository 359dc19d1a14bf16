/*
 * Logs an AutoflyFocusMode flow error as a warning tagged VideoReducer.TAG.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Its (collector, throwable) signature matches the action type that Flow.catch takes.
 */
internal class VideoFocusModeErrorLogger : suspend (FlowCollector<AutoflyFocusMode>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<AutoflyFocusMode>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
