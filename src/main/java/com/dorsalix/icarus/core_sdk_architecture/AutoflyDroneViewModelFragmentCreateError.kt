package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.FlyingState

import kotlinx.coroutines.flow.FlowCollector

/**
 * It emits nothing, so the collector receives no replacement value after an error.
 */
internal suspend inline fun FlowCollector<FlyingState>.onFragmentCreateError(
    error: Throwable
) {
    // Errors from the flying state flow are ignored.
}
