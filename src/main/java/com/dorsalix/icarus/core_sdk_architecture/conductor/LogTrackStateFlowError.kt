/*
 * Logs a track-state flow error as a warning under the autopilot's log tag, emitting no
 * replacement state to the collector.
 */
package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

private suspend fun FlowCollector<ConductorTrackerManager.TrackState>.logTrackStateFlowError(e: Throwable) {
    Timber.tag("ConductorAutopilot").w(e, "track state flow error")
}
