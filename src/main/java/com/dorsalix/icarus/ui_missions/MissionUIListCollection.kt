/*
 * Feeds each list of MissionUIWrapper from the flow to the view through a MissionUIListCollector.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class MissionUIListCollection(private val flow:Flow<List<MissionUIWrapper>>,
                                         private val view:MissionsView) {
    suspend fun CoroutineScope.collectLists() {
        // The empty catch completes the flow on an upstream failure without passing the error to
        // the collector.
        flow.catch {  }.collect(MissionUIListCollector(this, view))
    }
}
