/*
 * Collects the flow once, with no lifecycle scoping, and refreshes jobs only while jobs are
 * selected.
 */
package com.dorsalix.icarus.ui_missions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class JobsFlowCollection(
    private val flow: Flow<Unit>,
    private val view: MissionsView,
) {
    suspend fun collect() {
        // The empty catch swallows upstream errors, so a failure ends collection silently.
        flow.catch {}.collect {
            if (view.missionUIManager.uiState.isJobsSelected) {
                view.handleJobs()
            }
        }
    }
}
