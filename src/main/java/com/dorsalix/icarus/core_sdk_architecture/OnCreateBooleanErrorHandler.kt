/*
 * Same shape for Boolean flows: the empty body emits nothing and does not rethrow, so the error is
 * swallowed.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

internal class OnCreateBooleanErrorHandler : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, exception: Throwable) { }
}
