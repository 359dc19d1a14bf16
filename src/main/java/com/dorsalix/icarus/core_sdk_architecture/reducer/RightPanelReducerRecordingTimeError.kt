package com.dorsalix.icarus.core_sdk_architecture.reducer

import kotlinx.coroutines.flow.FlowCollector

/** Error handler for a wired Int flow. */
internal suspend fun FlowCollector<Int>.onRecordingTimeError(e: Throwable) {
    // Errors are swallowed.
}
