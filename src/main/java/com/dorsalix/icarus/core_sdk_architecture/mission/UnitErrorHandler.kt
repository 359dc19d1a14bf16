/*
 * Discards errors from a Unit flow, emitting nothing and not rethrowing the exception.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.FlowCollector

internal class UnitErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<Unit>,
        e: Throwable
    ) { // do nothing
    }
}
