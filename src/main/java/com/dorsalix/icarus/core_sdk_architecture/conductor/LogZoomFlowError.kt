/*
 * Logs a zoom flow error as a warning, emitting nothing downstream.
 */
package com.dorsalix.icarus.core_sdk_architecture.conductor

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

private suspend fun FlowCollector<Float>.logZoomFlowError(e: Throwable) {
    Timber.tag("ConductorAutopilot").w(e, "zoom flow error")
}
