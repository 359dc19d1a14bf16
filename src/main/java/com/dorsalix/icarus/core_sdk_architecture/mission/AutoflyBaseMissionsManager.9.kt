package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.asMission
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class AutoflyBaseMissionsManager(
    protected val missionsRepository: AutoflyMissionsRepository,
    private val missionPreviewManager: AutoflyMissionPreviewManager,
    private val smartInspectionManager: SmartInspectionManager,
    protected val missionUIManager: AutoflyMissionUIManager,
    protected val configManager: AutoflyMissionConfigManager,
    protected val statusManager: AutoflyMissionStatusManager,
    protected val eventsManager: AutoflyEventsManager,
    private val missionHistoryRecorder: MissionHistoryRecorder
) : BaseManager() {

    private var statusUpdateJob: Job? = null
    private var missionReverseJob: Job? = null

    suspend fun onMissionSelectedFromRemoteCockpit(id: String?): Boolean {
        Timber.tag(TAG).i("onMissionSelectedFromRemoteCockpit id = $id")

        if (id == null) return false
        // Remote selection is refused while a mission is running, so the active mission cannot be
        // swapped.
        if (missionStatus.isStarted()) return false

        val mission = missionsRepository.getMissionById(id)
        if (mission != null) {
            // All three mapping variants share one UI type, and any other type falls back to
            // TASKS.
            val type = when (mission.missionType) {
                MissionTypeDTO.WAYPOINTS -> FlightTasksUIType.WAYPOINTS
                MissionTypeDTO.CORRIDOR -> FlightTasksUIType.CORRIDOR
                MissionTypeDTO.SMART_INSPECT -> FlightTasksUIType.SMART_INSPECT
                MissionTypeDTO.MAPPING_1,
                MissionTypeDTO.MAPPING_2,
                MissionTypeDTO.MAPPING_3 -> FlightTasksUIType.MAPPING
                else -> FlightTasksUIType.TASKS
            }
            // The flight task type is switched before selection, so the matching screen is active
            // when the selection event is sent.
            missionUIManager.onFlightTaskTypeChange(type)
            onMissionSelected(mission.copyMission())
            return true
        }

        // Not a stored mission, the id may belong to a smart inspect template
        val template = missionsRepository.getSmartInspectTemplate(id)
        if (template != null) {
            missionUIManager.onFlightTaskTypeChange(FlightTasksUIType.SMART_INSPECT)
            onTemplateSelected(template)
            return true
        }

        Timber.tag(TAG).i("onMissionSelectedFromRemoteCockpit mission not found")
        return false
    }

    fun loadMissions(forceLoad: Boolean = false, type: MissionLoadingType? = null) {
        // A cached result is reused only when it is loaded, not forced and unfiltered; passing a
        // type always reloads.
        if (missionsRepository.loadingState.isLoaded() && !forceLoad && type == null) {
            return
        }

        ioCoroutineScope.launch(defExpHandler) {
            missionsRepository.loadMissions(type, forceLoad)
        }
    }

    suspend fun getMissionUIItems(): List<MissionUIWrapper> {
        // Failures while mapping yield an empty list instead of an exception.
        val list = safeLaunchOrNull {
            missionsRepository.mapToUIItems(
                filterText = missionUIManager.searchFilterFlow.value.trim().lowercase(),
                missionType = missionUIManager.onlyTypeFilterFlow.value
            )
        }

        return list ?: emptyList()
    }

    fun onMissionSelected(id: String) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val mission = missionsRepository.getMissionById(id, false)
            if (mission != null) {
                onMissionSelected(mission.copyMission())
                return@launch
            }

            val template = missionsRepository.getSmartInspectTemplate(id)
            if (template != null) {
                onTemplateSelected(template)
                return@launch
            }

            // An id matching neither a mission nor a template clears the current selection.
            onMissionSelected(null)
        }
    }

    private fun onTemplateSelected(template: SmartInspectTemplate) {
        // Reselecting the already selected template does nothing, which keeps the current preview
        // and reversal state.
        if (originSelectedMission?.id == template.id) return

        val projectedTemplate = smartInspectionManager.projectTemplate(
            template = template,
            selected = true
        )
        // A failed projection gives a mission with an empty route.
        val mission = template.asMission(projectedTemplate ?: emptyList())

        eventsManager.provideEvent(AutoflyEvent.MissionSelected(mission))
        statusManager.updateSelectedMission(mission, template)
        missionPreviewManager.handleMissionPreviewUpdates()
        configManager.updateConfig(missionConfig.copy(isMissionRouteReversed = false))
        missionHistoryRecorder.loadLastMissionHistory(template.id)
    }

    fun onMissionSelected(mission: Mission?) {
        // Selecting the same id is a no-op, while null clears an existing selection without
        // sending an event.
        if (originSelectedMission?.id != mission?.id) {
            if (mission != null) {
                eventsManager.provideEvent(AutoflyEvent.MissionSelected(mission))
            }

            statusManager.updateSelectedMission(mission)
            missionPreviewManager.handleMissionPreviewUpdates()
            // Every new selection starts with the route in its original order.
            configManager.updateConfig(missionConfig.copy(isMissionRouteReversed = false))
            mission?.id?.let { missionHistoryRecorder.loadLastMissionHistory(it) }
        }
    }

    fun handleReversedRouteChange() {
        // Only the latest toggle should apply, so an earlier pending reversal is cancelled before
        // a new one starts.
        missionReverseJob.cancelCoroutine()
        missionReverseJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            // The route of a started mission is left unchanged.
            if (missionStatus.isStarted()) return@launch
            val isReversed = missionConfig.isMissionRouteReversed
            // The route is rebuilt from originSelectedMission on every call, never from the
            // previous result, so turning reversal off restores the original order.
            val mission = originSelectedMission?.copyMission() ?: return@launch

            if (isReversed) {
                mission.route = mission.route?.reversed()
            }

            statusManager.updateSelectedMissionRoute(mission)
            missionPreviewManager.updatePreviewMission(mission, immediately = true)
        }
    }

    private fun updateMissionRoute(mission: Mission) {
        statusManager.updateSelectedMissionRoute(mission)
    }

    private fun updateUIScreen(uiStateToSet: MissionUIScreen? = null) {
        missionUIManager.updateUIScreen(uiStateToSet)
    }

    private fun startUpdatingMissionStatus() {
        // The previous poller is stopped first, so only one loop ever runs.
        stopUpdatingMissionStatus()
        statusUpdateJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            // Polls every 500 ms until the job is cancelled.
            while (true) {
                updateMissionStatusIfNeed()
                delay(500)
            }
        }
    }

    companion object {
        private val TAG: String = AutoflyBaseMissionsManager::class.java.simpleName
    }

}
