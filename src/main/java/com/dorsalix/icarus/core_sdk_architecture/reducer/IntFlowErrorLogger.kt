/*
 * Logs any error thrown by an Int flow as a warning under VideoReducer.TAG and emits no
 * replacement value, so the flow ends after the error.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class IntFlowErrorLogger : suspend (FlowCollector<Int>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Int>, throwable: Throwable) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
