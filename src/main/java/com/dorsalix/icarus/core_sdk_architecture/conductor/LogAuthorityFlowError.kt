/*
 * Logs an authority-flow error as a warning under the autopilot's log tag, emitting no replacement
 * value to the collector.
 */
package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_models.local.AutoflyFlightAuthorityChange

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

private suspend fun FlowCollector<AutoflyFlightAuthorityChange>.logAuthorityFlowError(e: Throwable) {
    Timber.tag("ConductorAutopilot").w(e, "authority flow error")
}
