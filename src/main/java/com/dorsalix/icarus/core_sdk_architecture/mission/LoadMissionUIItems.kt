/*
 * Builds the UI list of the selected missions on the IO dispatcher and hands it back through the
 * ObjectRef, because the function itself returns nothing. result.element holds the new list once
 * this returns; if loading fails, the assignment never happens and the old value stays.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.extensions.toUIWrapperList
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun AutoflyBaseMissionsManager.loadMissionUIItems(
    result: Ref.ObjectRef<List<MissionUIWrapper>>
) {
    coroutineScope {
        // join waits for the child, so the assignment below has happened before the scope returns.
        launch(GetMissionUIItemsExceptionHandler(CoroutineExceptionHandler)) {
            result.element = withContext(Dispatchers.IO) {
                // Favorites matter only in smart-inspect mode or while a flight path is in
                // progress.
                val isViewedByUser =
                    (missionUIManager.uiState.tasksUIType == FlightTasksUIType.SMART_INSPECT) ||
                            missionUIManager.uiState.flightPathState.inProgress

                val missions = missionsRepository.getSelectedMissionsLite()

                val favoriteList = if (isViewedByUser) {
                    // Missions without an id are dropped from the favorite id list.
                    favoriteSIMissions.mapNotNull { it.id }
                } else {
                    // just empty argument, it will be used if isViewedByUser is false
                    emptyList()
                }

                missions.toUIWrapperList(
                    context = context,
                    isMetric = isMetric,
                    favoriteMissionsIds = favoriteList
                )
            }
        }.join()
    }
}
