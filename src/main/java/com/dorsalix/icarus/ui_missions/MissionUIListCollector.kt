/*
 * Updates the details view's favorite flag from each emitted list of missions.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class MissionUIListCollector<T>(private val scope:CoroutineScope, private val view:MissionsView): FlowCollector<T> {
    override suspend fun emit(value: T) {
        view.missionUIManager.favoriteToggledIdDetails = true
        // Only non-null ids are matched against the selected mission's id, so a null selected id
        // gives false; a null binding skips the update.
        view._binding?.missionDetailsView?.isFavoriteMission =
            (value as List<MissionUIWrapper>).mapNotNull { it.id }.contains(view.missionStatusManager.originSelectedMission?.id)
    }
}
