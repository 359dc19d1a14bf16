/*
 * Logs a TrackState flow error as a warning tagged VideoReducer.TAG, with the throwable attached
 * so its stack trace is kept.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ConductorTrackStateErrorLogger : suspend (FlowCollector<ConductorTrackerManager.TrackState>, Throwable) -> Unit {
    /**
     * Nothing is sent through s, so no replacement TrackState follows the error.
     */
    override suspend fun invoke(s: FlowCollector<ConductorTrackerManager.TrackState>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "conductor tracker flow error")
    }
}
