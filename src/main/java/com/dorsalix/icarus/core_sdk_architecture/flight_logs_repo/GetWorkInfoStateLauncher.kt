package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Stores the state of the latest export work for [logPath] in [result], ignoring failures,
 * and waits for the lookup to finish.
 */
internal suspend fun CoroutineScope.getWorkInfoStateLauncher(
    result: Ref.ObjectRef<WorkInfo.State?>,
    repository: AutoflyFlightLogsRepository,
    logPath: String
) = launch(GetWorkInfoStateExceptionHandler()) {
    // Blocks on WorkManager's future and keeps only the last entry, matching only work enqueued
    // under this exact unique name.
    WorkManager.getInstance(repository.context)
        .getWorkInfosForUniqueWork("LogsExportWorker - $logPath")
        .get()
        .lastOrNull()
        ?.state.also {
            // Runs even when no work exists, so result is then set to null.
            result.element = it
        }
}.join()
