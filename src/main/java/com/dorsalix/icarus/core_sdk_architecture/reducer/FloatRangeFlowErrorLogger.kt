/*
 * Logs any error thrown by a flow of Float ranges as a warning under VideoReducer.TAG. Its type
 * fits the action that Flow.catch takes, and because it emits nothing, the flow ends once the
 * error is logged.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

import kotlin.ranges.ClosedFloatingPointRange

internal class FloatRangeFlowErrorLogger : suspend (FlowCollector<ClosedFloatingPointRange<Float>>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<ClosedFloatingPointRange<Float>>,
        throwable: Throwable,
    ) {
        Timber.tag(VideoReducer.TAG).w(throwable, "video flow error")
    }
}
