/*
 * Builds the metadata record attached to each captured media file from cached user and device
 * data, live mission status, mission UI state and mission config. When no mission or task is
 * running, most fields fall back to the latest mission history, but only if that history ended
 * within a few seconds of the call. The history is read once per call and reused both for the
 * mission, task and blade fallbacks and for the mission-point fallback. Subclasses supply only the
 * drone serial number. Database failures during the history lookups are swallowed, so those values
 * become null.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.extensions.cachedCustomMessage
import com.dorsalix.icarus.core_common.extensions.cachedDevice
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_common.extensions.cachedDeviceName
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.encodeBase64Url
import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.local.mission.history.MissionHistory
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.mission.history.taskBladeBySelectedBlade

import java.util.UUID

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

abstract class AutoflyExifDataSource(
    private val dataStoreRepository: DataStoreRepository,
    private val jobsRepository: AutoflyFlightJobsRepository,
    private val tasksManager: AutoflyFlightTasksManager,
    private val teamsManager: TeamsManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
    private val missionUIManager: AutoflyMissionUIManager,
    private val missionConfigManager: AutoflyMissionConfigManager,

    val missionHistoryDb: MissionHistoryUseCase,
    val missionsDbUseCase: MissionsDbUseCase
) : BaseManager() {

    /**
     * Copied unchanged into every metadata record and may be null.
     */
    abstract val droneSerialNumber: String?

    suspend fun mediaMetadata(fileIndex: Int, createdAt: Long): AutoflyMediaMetadata {
        val user = dataStoreRepository.cachedUser()
        val device = dataStoreRepository.cachedDevice()
        val mission = getCurrentExecutingMission()
        val task = getCurrentExecutingTask()
        // The team is looked up only when the user has an active team id; otherwise the team name
        // stays null.
        val team = user?.activeTeamAndCompany?.teamId?.let { teamsManager.getTeamById(it) }
        val turbineInspectionConfig = missionUIManager.uiState.turbineInspectionConfig
        // Null when there is no current task or its context has no blades; the blade is matched
        // against the blade selected in the UI config.
        val turbineBlade = task?.context?.properties?.blades?.taskBladeBySelectedBlade(turbineInspectionConfig.selectedBlade)
        val current = currentMissionPoint()

        // The creation time is formatted as a 14-digit timestamp and prefixed with "DJI_".
        val fileName: String = DateUtil.dateFormattedPatterned(createdAt, "yyyyMMddHHmmss").let {
            "DJI_$it"
        }

        // Null unless a history exists whose end time is within HISTORY_DIFF_MS of now.
        val lastMissionHistoryIfExists = getLastMissionHistory()
        val lastMissionHistoryPoint = historyMissionPoint(lastMissionHistoryIfExists)

        // The message is built as the config message (else the history message, else empty), then
        // a space, then the cached custom message.
        val messageBuilder = StringBuilder()

        (missionConfigManager.missionConfig.customMessage
            ?: lastMissionHistoryIfExists?.customMessage
            ?: "").let(messageBuilder::append)

        messageBuilder.append(" ")

        (dataStoreRepository.cachedCustomMessage() ?: "").let(messageBuilder::append)

        // Blank results become null: two empty parts give " ", which is dropped. A cached message
        // "X" alone gives " X", with the leading space kept.
        val toAndPdLocation =
            messageBuilder.toString().takeIf(String::isNotBlank)

        // Each field prefers the live value and takes the history value only when the live one is
        // null. For jobName, a failed job lookup also falls back to the history job name.
        return AutoflyMediaMetadata(
            libraryItemId = generateLibraryItemId(createdAt),
            createdAt = createdAt,
            fileIndex = fileIndex,
            pilotId = user?.id,
            pilotName = user?.fullName,
            teamId = user?.activeTeamAndCompany?.teamId,
            teamName = team?.teamName,
            deviceId = device?.id ?: dataStoreRepository.cachedDeviceId(),
            deviceName = device?.name ?: dataStoreRepository.cachedDeviceName(),
            droneSerialNumber = droneSerialNumber,
            missionType = mission?.missionType?.name ?: lastMissionHistoryIfExists?.missionType?.name,
            missionId = mission?.id ?: lastMissionHistoryIfExists?.missionId,
            missionName = mission?.missionName ?: lastMissionHistoryIfExists?.missionName,
            taskId = task?.id ?: lastMissionHistoryIfExists?.taskId,
            taskName = task?.title ?: lastMissionHistoryIfExists?.taskName,
            jobId = task?.jobId ?: lastMissionHistoryIfExists?.jobId,
            jobName = task?.jobId?.let { jobsRepository.jobById(it) }?.title ?: lastMissionHistoryIfExists?.jobName,
            blade = turbineInspectionConfig.selectedBlade?.visibleName
                ?: lastMissionHistoryIfExists?.turbineInspectionConfig?.selectedBlade?.visibleName,
            bladeSerial = turbineBlade?.serial ?: lastMissionHistoryIfExists?.turbineBlade?.serial,
            bladeSide = turbineInspectionConfig.selectedSide?.name
                ?: lastMissionHistoryIfExists?.turbineInspectionConfig?.selectedSide?.name,
            workOrder = current?.workOrder ?: lastMissionHistoryPoint?.workOrder,
            poleId = current?.poleId ?: lastMissionHistoryPoint?.poleId,
            assetId = current?.assetId ?: lastMissionHistoryPoint?.assetId,
            customMessage = toAndPdLocation,
            potentialDjiFileName = fileName,
            appVersion = CoreConfig.appNameAutofly,
            appCodeVersion = CoreConfig.appCode.toString()
        )
    }

    /**
     * A selected mission counts only while the status reports it started.
     */
    private fun getCurrentExecutingMission() =
        missionStatusManager.missionStatus.run {
            if (isStarted) selectedMission
            else null
        }


    /**
     * The selected task is used only when its mission id matches the status's selected mission and
     * that mission is started. Otherwise the selected flight path is used while one is in
     * progress, and null is returned when neither applies.
     */
    private fun getCurrentExecutingTask() =
        tasksManager.selectedTask
            ?.run { mission?.id == missionStatusManager.missionStatus.selectedMission?.id }
            ?.takeIf { it && missionStatusManager.missionStatus.isStarted && tasksManager.selectedTask != null }
            ?.let { tasksManager.selectedTask }
            ?: missionUIManager.uiState.flightPathState.run {
                inProgress.takeIf { it }?.let { selectedFlightPath }
            }

    /**
     * The executing index points one past the current point, so the previous route entry is used,
     * and index 0 maps to 0. For example, index 3 gives route[2]. An out-of-range index or any
     * exception yields null.
     */
    private fun currentMissionPoint(): MissionPoint? =
        runCatching {
            val index = missionUIManager.uiState.targetExecutingIndex ?: return null
            missionStatusManager.missionStatus.selectedMission?.missionRoute
                ?.getOrNull(if (index == 0) 0 else index - 1)
        }
            .getOrNull()

    /**
     * This loads the history's mission from the database and takes the waypoint where it stopped,
     * or the route's last point when no stop index was recorded. It returns null when the route is
     * missing.
     */
    private suspend fun historyMissionPoint(
        lastMissionHistoryIfExists: MissionHistory?
    ): MissionPoint? = lastMissionHistoryIfExists?.let { history ->
        var result: MissionPoint? = null
        supervisorScope {
            // The empty handler absorbs failures of this child, and supervisorScope keeps them
            // from cancelling the caller. join() ensures result is read only after the lookup
            // finishes.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val atWaypoint = history.stoppedAtWaypoint

                result = missionsDbUseCase.getMission(history.missionId)?.let { mission ->
                    val index = atWaypoint
                        ?: mission.missionRoute?.lastIndex
                        ?: return@let null

                    mission.missionRoute?.getOrNull(index)
                }
            }.join()
        }
        result
    }

    // Only a mission history that ended less than HISTORY_DIFF_MS ago is used.
    private suspend fun getLastMissionHistory(): MissionHistory? {
        var result: MissionHistory? = null
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                // A history with no end time is rejected. For example, an end 2,000 ms ago is
                // kept, while exactly 3,000 ms is rejected because the comparison is strict.
                result = missionHistoryDb.getLastHistory().takeIf {
                    it?.endTime?.let { endTime ->
                        System.currentTimeMillis() - endTime < HISTORY_DIFF_MS
                    } ?: false
                }
            }.join()
        }
        return result
    }

    /**
     * The time and a random UUID are joined with '#' and Base64URL-encoded, so two items created
     * in the same millisecond still get distinct ids. A null createdAt uses the current time, and
     * any failure returns null.
     */
    fun generateLibraryItemId(createdAt: Long?): String? = runCatching {
        val time = createdAt ?: System.currentTimeMillis()
        val uuid = UUID.randomUUID().toString()
        "$time#$uuid".encodeBase64Url()
    }.getOrNull()

    companion object {
        // The window is in milliseconds and is compared against System.currentTimeMillis(); the
        // Int widens to Long in the comparison.
        private const val HISTORY_DIFF_MS: Int = 3_000
    }
}
