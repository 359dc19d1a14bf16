/*
 * Logs any error thrown by a flow of string lists as a warning under VideoReducer.TAG and emits no
 * replacement list, so the flow ends after the error.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ListStringFlowErrorLogger : suspend (FlowCollector<List<String>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<String>>, throwable: Throwable) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
