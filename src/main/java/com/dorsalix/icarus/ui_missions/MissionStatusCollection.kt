/*
 * Feeds each MissionStatus from the flow to the view through a MissionStatusCollector.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.MissionStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class MissionStatusCollection(private val flow:Flow<MissionStatus>, private val view:MissionsView) {
    suspend fun CoroutineScope.collectStatuses() {
        // Upstream errors end collection quietly, while errors thrown inside the collector still
        // propagate.
        flow.catch {  }.collect(MissionStatusCollector(this, view))
    }
}
