/*
 * Picks the local DJI log files that still need auto-sync and returns them through the shared Ref,
 * because the work runs in a child coroutine. The caller suspends on join, so the Ref is read only
 * after filtering ends; a swallowed failure leaves it untouched.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import androidx.work.WorkInfo
import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.launchDjiLogsForAutoSync(
    repository: AutoflyFlightLogsRepository,
    result: Ref.ObjectRef<List<File>>,
    recentWindowMs: Long,
) {
    launch(LocalAflFilesExceptionHandler()) {
        val now = System.currentTimeMillis()
        // Recent files are always kept; older ones only while their work is enqueued or running.
        val filesToCheck = repository.getLocalDjiLogFiles()
            .filter { file ->
                if (now - file.lastModifiedSecure() <= recentWindowMs) {
                    true
                } else {
                    val state = repository.getWorkInfoState(file.absolutePath)
                    state == WorkInfo.State.ENQUEUED ||
                        state == WorkInfo.State.RUNNING
                }
            }
        if (filesToCheck.isEmpty()) {
            result.element = emptyList()
            return@launch
        }
        val names = filesToCheck.map { it.name }
        // Lookups go in chunks of at most 200 names: 450 names make calls of 200, 200 and 50.
        val syncedLogs = names.chunked(200)
            .flatMap { chunk -> repository.getSyncedLogsChunked(chunk) }
        // Matching is by bare file name, so records are reduced to names without path.
        val syncedNameWithoutPath = syncedLogs.map { it.getNameWithoutPath() }.toSet()
        // Drop files that already have a synced record.
        result.element =
            filesToCheck.filter { it.name !in syncedNameWithoutPath }
    }.join()
}
