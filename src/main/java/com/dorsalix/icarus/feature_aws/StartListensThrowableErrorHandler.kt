package com.dorsalix.icarus.feature_aws

import kotlinx.coroutines.flow.FlowCollector

/**
 * The error is not emitted as a value, although the collector accepts Throwable.
 */
internal suspend fun FlowCollector<Throwable>.handleStartListensThrowableError(
    e: Throwable
) {
    // Errors from the stream are ignored.
}
