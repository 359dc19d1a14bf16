/*
 * Keeps the autofly mission state in three state flows: the mission status, an origin copy of the
 * selected mission and the selected template. Selecting a mission writes both mission flows with
 * the same height mode. Route updates later change only the copy inside the status, so the origin
 * copy stays as first selected. Status updates replace only the state field, and reset returns
 * every flow to its empty start. An in-memory action history is cleared on each selection, on
 * reset and when a started mission stops.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.isStarted
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.copyFolders
import com.dorsalix.icarus.core_models.rest.copyMission

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

class AutoflyMissionStatusManager : BaseManager() {
    private val _missionStatusFlow = MutableStateFlow(MissionStatus())
    val missionStatusFlow: StateFlow<MissionStatus> = _missionStatusFlow.asStateFlow()

    private val _originSelectedMissionFlow = MutableStateFlow<Mission?>(null)
    val originSelectedMissionFlow: StateFlow<Mission?> = _originSelectedMissionFlow.asStateFlow()

    private val _selectedTemplateFlow = MutableStateFlow<SmartInspectTemplate?>(null)
    val selectedTemplateFlow: StateFlow<SmartInspectTemplate?> = _selectedTemplateFlow.asStateFlow()

    private val missionActionsHistory = ArrayList<ExecutedMissionAction>()

    val missionStatus: MissionStatus get() = _missionStatusFlow.value

    val originSelectedMission: Mission? get() = _originSelectedMissionFlow.value

    val selectedTemplate: SmartInspectTemplate? get() = _selectedTemplateFlow.value

    fun updateMissionStatus(
        status: BaseMissionState
    ) {
        // The history is cleared only on a change from a started status to one that is not
        // started; a status set while already stopped leaves it untouched.
        if (missionStatus.isStarted && !status.isStarted()) {
            missionActionsHistory.clear()
        }
        _missionStatusFlow.update {
            missionStatus.copy(
                status = status
            )
        }
    }

    fun updateSelectedMission(mission: Mission?, selectedTemplate: SmartInspectTemplate? = null) {
        _selectedTemplateFlow.update { selectedTemplate }
        // Missions for which isSI() is true always use RELATIVE_TO_START_POINT, and others keep
        // their fixedHeightMode; a null mission yields null here and in both flows below.
        val heightMode = when {
            mission?.isSI() == true -> MissionHeightMode.RELATIVE_TO_START_POINT
            else -> mission?.fixedHeightMode
        }
        // The origin copy is set only here and by reset, so later route edits to the selected
        // mission do not reach it.
        _originSelectedMissionFlow.update {
            mission?.copyMission()?.copy(
                heightMode = heightMode
            )
        }
        _missionStatusFlow.update {
            missionStatus.copy(
                selectedMission = mission?.copyMission()?.copy(
                    heightMode = heightMode
                )
            )
        }
        missionActionsHistory.clear()
    }

    fun updateSelectedMissionRoute(mission: Mission) {
        _missionStatusFlow.update {
            val missionToUpdate = missionStatus.selectedMission?.copyMission()
            // New-format missions take the waylineFolders of the given mission, and others take
            // its route; if no mission is selected, selectedMission stays null.
            if (missionToUpdate?.isNewMissionFormat == true) {
                missionToUpdate.waylineFolders = mission.waylineFolders?.copyFolders()
            } else {
                missionToUpdate?.route = mission.route
            }
            missionStatus.copy(
                selectedMission = missionToUpdate
            )
        }
    }

    fun reset() {
        _missionStatusFlow.update {
            MissionStatus()
        }
        _originSelectedMissionFlow.update { null }
        _selectedTemplateFlow.update { null }
        missionActionsHistory.clear()
    }

    fun addMissionActionToHistory(
        action: MissionActionWithParam,
        isStarted: Boolean
    ) {
        // Only logs the action and whether it started or finished; the history list is not changed
        // here.
        Timber.tag("MissionStatusManager")
            .d("addAction: $action - ${if (isStarted) "STARTED" else "FINISHED"}")
    }
}
