/*
 * Turns each local flight log file into an AutoflyFlightLogItemDto by matching its bare file name
 * against the four lists of the remote data cache, then deriving a sync status and a log type. The
 * list is written into result instead of being returned, so a launching wrapper can read it after
 * join.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import androidx.work.WorkInfo
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogType
import com.dorsalix.icarus.core_sdk_architecture.CoreConfig
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun mapFilesLaunchBody(
    result: Ref.ObjectRef<List<AutoflyFlightLogItemDto>?>,
    localFiles: List<File>,
    remoteData: RemoteDataCache?,
    repository: AutoflyFlightLogsRepository
) {
    // The output keeps the order and count of localFiles, and an empty input gives an empty list;
    // a null cache leaves every match null.
    result.element = localFiles.map { file ->
        val syncedDbLog =
            remoteData?.dbSyncedLogs?.find { it.getNameWithoutPath() == file.name }
        val remoteLog =
            remoteData?.remoteLogs?.find { it.logFileName == file.name }
        val localOriginal =
            remoteData?.flightInfo?.find { it.getNameWithoutPath() == file.name }
        val aflDesc =
            remoteData?.aflSummary?.find { it.logFileName == file.name }
        
        // ─── Определение статуса ─────────────────────────────
        val syncStatus = when {
            // Checks run in order, so a remote log or a synced summary wins. Only files with no
            // synced database entry ask for the work state, where RUNNING gives PENDING and
            // SUCCEEDED gives NOT_SYNCED.
            remoteLog != null -> FlightLogSyncStatus.SYNCED
            aflDesc?.isSynced == true -> FlightLogSyncStatus.SYNCED
            syncedDbLog == null -> {
                val workState = repository.getWorkInfoState(file.absolutePath)
                if (workState == WorkInfo.State.ENQUEUED || workState == WorkInfo.State.RUNNING) {
                    FlightLogSyncStatus.PENDING
                } else {
                    FlightLogSyncStatus.NOT_SYNCED
                }
            }

            else -> FlightLogSyncStatus.LOCAL_SYNCED_REMOTE_NOT
        }
        
        // ─── Определение типа лога ───────────────────────────
        val logType = when {
            // The name prefix is checked first, so an AutoflyFlightRecord file is AUTOFLY whatever
            // the app name.
            file.name.startsWith("AutoflyFlightRecord") -> AutoflyFlightLogType.AUTOFLY
            CoreConfig.appName == "djiv5" -> AutoflyFlightLogType.DJI_V5
            else -> AutoflyFlightLogType.DJI_V4
        }
        
        AutoflyFlightLogItemDto(
            flightLog = file,
            logType = logType,
            flightSyncInfo = syncedDbLog,
            remoteFlightLog = remoteLog,
            flightInfo = localOriginal,
            aflSummary = aflDesc,
            syncStatus = syncStatus,
            isLoading = false
        )
    }
}
