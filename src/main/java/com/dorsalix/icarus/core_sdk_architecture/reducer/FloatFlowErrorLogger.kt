/*
 * Logs any error thrown by a Float flow as a warning under VideoReducer.TAG and emits no fallback
 * value, so the flow stops after the logged error.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class FloatFlowErrorLogger : suspend (FlowCollector<Float>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Float>, throwable: Throwable) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
