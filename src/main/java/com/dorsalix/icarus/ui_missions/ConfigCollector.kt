/*
 * Pushes each emitted mission config into the missions screen, updating the details view and
 * giving the waypoint start index to the executing view.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ConfigCollector(
    private val scope: CoroutineScope,
    private val view: MissionsView
) : FlowCollector<LocalMissionConfig> {
    override suspend fun emit(value: LocalMissionConfig) {
        // Each update is skipped while the view's binding is null, so configs arriving then are
        // dropped rather than queued.
        view._binding?.missionDetailsView?.updateConfig(value)
        view._binding?.missionExecutingView?.setStartedFromIndex(value.startOptionWaypointIndex)
    }
}
