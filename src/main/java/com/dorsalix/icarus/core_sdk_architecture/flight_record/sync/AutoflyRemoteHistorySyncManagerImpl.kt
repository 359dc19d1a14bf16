/*
 * Pushes locally recorded flight path routes that are not yet synced into the flight history of
 * their remote tasks. syncFlightPathRoutes gets the current upload data, loads the team's unsynced
 * routes and passes them one at a time to uploadTaskHistory. For each route, that method finds the
 * task and a matching synced flight log, then appends a history entry pointing at the log's S3
 * path. A route is marked synced locally only after this succeeds, so failed routes are tried
 * again on the next call.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.sync

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.extensions.fromToFormatted
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightPathRouteHistoryUseCase
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_models.rest.FlightHistory
import com.dorsalix.icarus.core_models.rest.FlightHistoryBody
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.loadTaskById
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsRepository
import com.dorsalix.icarus.core_sdk_architecture.sync.UploadLogsDataUseCase
import com.dorsalix.icarus.feature_aws.UploadFileManager

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

import org.koin.java.KoinJavaComponent

import timber.log.Timber

class AutoflyRemoteHistorySyncManagerImpl(
    private val pathHistoryDb: FlightPathRouteHistoryUseCase,
    private val logsDb: AutoflyFlightLogsUseCase,
    private val uploadFileManager: UploadFileManager?,
    private val uploadDataUseCase: UploadLogsDataUseCase,
    private val jobsRepository: AutoflyFlightJobsRepository,
    private val logsRepository: AutoflyFlightLogsRepository,
) : BaseManager(), AutoflyRemoteHistorySyncManager {

    companion object {
        private const val TAG = "AFLPathsSync"
    }

    /**
     * Resolved from Koin on every access instead of being injected through the constructor.
     */
    private val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    override suspend fun syncFlightPathRoutes() {
        // Without an upload file manager or upload data, the sync does nothing.
        uploadFileManager ?: return
        val uploadData = uploadDataUseCase.getActualUploadData() ?: return
        // Sorting by flightPathId keeps routes for the same task next to each other, though each
        // route still loads its task separately.
        val notSyncedHistory = pathHistoryDb.getNotSyncedHistory(uploadData.teamId).sortedBy { it.flightPathId }
        if (notSyncedHistory.isEmpty()) return

        for (routeHistory in notSyncedHistory) {
            val uploaded = uploadTaskHistory(routeHistory)
            Timber.tag(TAG).i("syncFlightPathRoutes: route history ${routeHistory.fromToFormatted()} uploaded $uploaded")
        }
    }

    private suspend fun uploadTaskHistory(routeHistory: FlightPathRouteHistory): Boolean {
        var uploaded = false
        // The supervisor scope keeps a failure in this child from cancelling the caller. The join
        // makes the method wait until the flag below is final.
        supervisorScope {
            // Errors are ignored; uploaded then stays false
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val task = jobsRepository.loadTaskById(routeHistory.flightPathId)
                val flightLogs = logsDb.getFlightLogByTimeInside(routeHistory.startTime, routeHistory.endTime)
                val flightLog = flightLogs.firstOrNull()
                val s3path = flightLog?.s3Path
                // Only the first log found for the route's time window is used, and it must
                // already be synced with an S3 path. Otherwise the route stays unsynced.
                if (task == null || flightLog == null || !flightLog.isSynced || s3path == null) {
                    uploaded = false
                    return@launch
                }
                // A suffix match on the S3 path detects an entry already on the task, so repeated
                // runs do not add duplicates.
                val historyExist = task.flightHistory?.any { it.s3Path.endsWith(s3path) } == true
                if (historyExist) {
                    pathHistoryDb.updateHistory(routeHistory.copy(isSynced = true))
                    uploaded = true
                    return@launch
                }
                val flightLogId = flightLog.getFlightLogId()
                val history = FlightHistory(
                    id = flightLogId,
                    startTime = routeHistory.startTime,
                    endTime = routeHistory.endTime,
                    distance = routeHistory.distance,
                    s3Path = s3path
                )
                // The whole list is sent. For example, a task with two entries gets three, and a
                // task with none gets just this one.
                val availableHistory = task.flightHistory?.plus(history) ?: listOf(history)
                apiInterface.addTaskFlightHistory(task.id, FlightHistoryBody(availableHistory))
                pathHistoryDb.updateHistory(routeHistory.copy(isSynced = true))
                uploaded = true
            }.join()
        }
        return uploaded
    }

    /**
     * Prefers the stored DTO id and otherwise looks the log up by file name, so the result can be
     * null.
     */
    private suspend fun AutoflyFlightLogSummary.getFlightLogId() =
        this.logDtoId ?: logsRepository.getLogByName(logFileName)?.id
}
