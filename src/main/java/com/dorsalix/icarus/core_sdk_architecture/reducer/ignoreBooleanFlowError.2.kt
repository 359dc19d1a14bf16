package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Nothing is emitted, so the Boolean flow ends silently after a failure.
 */
internal suspend fun ignoreBooleanFlowError(collector: FlowCollector<Boolean>, e: Throwable) {
    // The error is swallowed without logging.
}
