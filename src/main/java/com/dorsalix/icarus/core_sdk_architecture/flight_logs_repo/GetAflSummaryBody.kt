/*
 * Picks a time window from the given files, lists the local files in that window and stores their
 * database flight-log records in the shared result, replacing its earlier value.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.flightLogTimestamp
import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File
import kotlin.jvm.internal.Ref

internal class GetAflSummaryBody(
    private val result: Ref.ObjectRef<Any?>,
    private val files: List<File>,
    private val page: Int,
    private val repository: AutoflyFlightLogsRepository,
) {
    suspend fun execute() {
        // A missing log timestamp counts as Long.MAX_VALUE, so a file modified at 120 with none
        // gives 120; no files gives 0.
        val from = files.fold<File, Long?>(null) { acc, f ->
            val tFile = listOf(f.lastModifiedSecure(), f.flightLogTimestamp() ?: Long.MAX_VALUE).min()
            if (acc == null || tFile < acc) tFile else acc }
            ?: 0L
        val to = if (page == 0) {
            System.currentTimeMillis()
        } else {
            // A missing timestamp counts as 0 here; no files falls back to the current time.
            files.fold<File, Long?>(null) { acc, f ->
                val tFile = listOf(f.lastModifiedSecure(), f.flightLogTimestamp() ?: 0L).max()
                if (acc == null || tFile > acc) tFile else acc }
                ?: System.currentTimeMillis()
        }
        result.element = repository.getLocalAFLFiles(from, to).let {
            repository.dbAflUseCase.getFlightLogsByFileNames(it.map { it.name })
        }
    }
}
