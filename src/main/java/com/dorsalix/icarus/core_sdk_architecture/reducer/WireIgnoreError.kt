package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

/** `(FlowCollector<Boolean>, Throwable) -> Unit` holder that swallows the error. */
internal class WireIgnoreError : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    /**
     * Unlike WireSimulatorError, the throwable is neither logged nor rethrown, and nothing is
     * emitted.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        // intentionally empty
    }
}
