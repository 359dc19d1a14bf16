/*
 * Logs any error thrown by a Boolean flow as a warning under VideoReducer.TAG and emits no value
 * in its place, so the caught flow ends after the error.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Its type matches the action that Flow.catch takes, so an instance can be passed there.
 */
internal class BooleanFlowErrorLogger : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, throwable: Throwable) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
