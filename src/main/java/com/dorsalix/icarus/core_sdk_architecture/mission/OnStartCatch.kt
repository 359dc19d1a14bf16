package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing to the collector, so no fallback string replaces the error.
 */
internal suspend fun FlowCollector<String>.onStartCatch(e: Throwable) {
  // Errors from the upstream flow are ignored.
}
