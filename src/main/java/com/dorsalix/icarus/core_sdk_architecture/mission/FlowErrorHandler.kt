/*
 * Discards errors from a flow of any element type, emitting nothing and not rethrowing the
 * exception.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.FlowCollector

internal class FlowErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        e: Throwable
    ) { // do nothing
    }
}
