package com.dorsalix.icarus.feature_aws

import kotlinx.coroutines.flow.FlowCollector

/**
 * The receiver goes unused, so no fallback value is emitted for the error.
 */
internal suspend fun FlowCollector<Boolean>.handleStartListensBooleanError2(
    e: Throwable
) {
    // Errors from the stream are ignored.
}
