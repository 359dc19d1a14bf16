/*
 * Discards errors from a ConfigEvent flow without emitting a replacement value or rethrowing the
 * exception.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.FlowCollector

internal class ConfigEventErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<ConfigEvent>,
        e: Throwable
    ) { // do nothing
    }
}
