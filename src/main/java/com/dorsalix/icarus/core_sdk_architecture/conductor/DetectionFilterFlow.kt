/*
 * Filters a track-state flow lazily: each collect runs the upstream again through a
 * DetectionFilterCollector, so only states with a fresh detection reach the collector, and
 * upstream errors propagate unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Forwards only states with a fresh (non-stale) analyzed frame. */
private class DetectionFilterFlow(
    private val upstream: Flow<ConductorTrackerManager.TrackState>
) : Flow<ConductorTrackerManager.TrackState> {
    override suspend fun collect(
        collector: FlowCollector<ConductorTrackerManager.TrackState>
    ) {
        upstream.collect(DetectionFilterCollector(collector))
    }
}
