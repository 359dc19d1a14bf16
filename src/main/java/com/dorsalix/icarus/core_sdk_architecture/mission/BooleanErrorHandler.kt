/*
 * Discards errors from a Boolean flow, emitting nothing and not rethrowing the exception.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<Boolean>,
        e: Throwable
    ) { // do nothing
    }
}
