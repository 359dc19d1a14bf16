package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

/** Error handler for a wired Boolean flow. */
internal suspend fun FlowCollector<Boolean>.onConnectionStateError(e: Throwable) {
    // Errors are swallowed.
}
