/*
 * Wraps a collector and passes on only tracker states with a detection time above zero and no
 * stale count, dropping every other state.
 */
package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager

import kotlinx.coroutines.flow.FlowCollector

internal class DetectionFilterCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val s = value as ConductorTrackerManager.TrackState
        if (s.detectMs > 0L && s.staleCount == 0) collector.emit(value)
    }
}
