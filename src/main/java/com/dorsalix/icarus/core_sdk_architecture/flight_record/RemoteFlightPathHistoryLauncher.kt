/*
 * Finds a task's remote flight logs that have no matching local route and downloads them, writing
 * the outcome into a shared reference. A child coroutine is launched in the receiver scope, and
 * the caller suspends on join until it finishes. The coroutine's exception handler gets the same
 * reference and the failure limit. On normal completion, the reference holds null when the task,
 * its history or every candidate is absent, otherwise the fetched items.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.rest.FlightHistory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import kotlin.math.abs

suspend fun CoroutineScope.launchRemoteFlightPathHistory(result:Ref.ObjectRef<List<FlightPathHistoryWithRoute>?>,MAX_FAILURES:Int,provider:AutoflyFlightDataProvider,taskId:String) {
        // The handler is given the same reference as result, viewed with an Any? element type.
        @Suppress("UNCHECKED_CAST")
        launch(RemoteFlightPathHistoryExceptionHandler(CoroutineExceptionHandler, result as Ref.ObjectRef<Any?>, MAX_FAILURES)) {
            val task = provider.dbTasks.getFlightTaskById(taskId) ?: run {
                result.element = null
                return@launch
            }

            val localHistoriesSorted = provider.pathsDb
                .getHistoryByTask(taskId)
                .sortedByDescending { it.endTime }

            val flightHistoryList = task.flightHistory ?: run {
                result.element = null
                return@launch
            }

            val TOLERANCE_MS = 10_000L // remote vs local mismatch
            val candidatesToDownload = mutableListOf<FlightHistory>()

            for (his in flightHistoryList) {
                // Skip logs whose download already failed too often
                val skip = provider.lock.withLock { (provider.failedLogsPull[his.logFileName] ?: 0) >= 2 }
                if (skip) continue

                // Only logs named with the "AutoflyFlightRecord" prefix
                if (his.logFileName?.startsWith("AutoflyFlightRecord") != true) continue

                // If no local route matches within tolerance, queue for download
                val existsLocally = localHistoriesSorted.any { hwr ->
                    abs(hwr.startTime - his.startTime) <= TOLERANCE_MS &&
                            abs(hwr.endTime   - his.endTime)   <= TOLERANCE_MS
                }
                // For example, a remote log spanning 100000 to 200000 matches a local route
                // spanning 95000 to 208000, because both gaps are 10000 or less, so it is not
                // queued; a local end of 212000 would queue it.
                if (!existsLocally) candidatesToDownload += his
            }

            if (candidatesToDownload.isEmpty()) {
                result.element = null
                return@launch
            }

            val teamId = task.teamId
            val remoteItems = provider.fetchRemoteFlightLogs(candidatesToDownload, taskId, teamId)
            // The fetched items are ordered newest end time first.
            result.element = remoteItems.sortedByDescending { it.history.endTime }
        }.join()
    }
