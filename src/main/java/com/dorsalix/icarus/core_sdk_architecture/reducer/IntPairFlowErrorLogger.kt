/*
 * Logs any error thrown by a flow of Int pairs as a warning under VideoReducer.TAG and emits no
 * substitute pair, so the flow ends after the error.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class IntPairFlowErrorLogger : suspend (FlowCollector<Pair<Int, Int>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Pair<Int, Int>>, throwable: Throwable) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
