/*
 * Downloads and parses one remote flight log, then builds the route history for one task into the
 * caller's result holder, leaving it null on any failure. The work runs in a launched coroutine
 * that is joined before returning, so the result is settled once this returns. Per-file failure
 * counts in the provider's shared failedLogsPull map, guarded by its lock, stop a file from being
 * fetched after two failed downloads.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLog
import com.dorsalix.icarus.core_models.rest.FlightHistory
import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.fetchFlightLogWithRetry(
    result: Ref.ObjectRef<FlightPathHistoryWithRoute?>,
    i: Int,
    remoteLog: FlightHistory,
    flightLogs: List<FlightLogDTO>?,
    flightDataProvider: AutoflyFlightDataProvider,
    taskId: String,
    teamId: String?
) {
    // Joined at the end so the caller sees the final result on return; an exception reaching the
    // handler clears the result.
    launch(
        CoroutineExceptionHandler { _, _ ->
            result.element = null
        }
    ) {
        val logFileName = remoteLog.logFileName
            ?: run {
                result.element = null
                return@launch
            }
        // A matching flightLogs entry supplies the S3 path; with no match or a null list,
        // remoteLog's path is used.
        val s3Path = flightLogs?.firstOrNull { it.logFileName == logFileName }?.s3Path
            ?: remoteLog.s3Path

        // Read under the provider lock because other calls may update the same map.
        val timesFailedToPullLog = flightDataProvider.lock.withLock {
            flightDataProvider.failedLogsPull[logFileName] ?: 0
        }
        // Example: failures at counts 0 and 1 raise the entry to 2, so a third call returns here
        // without downloading.
        if (timesFailedToPullLog >= 2) {
            // Already failed twice to pull this log file
            result.element = null
            return@launch
        }

        // Single attempt; a failure leaves the path null
        var logFilePath: String? = null
        for (attempt in 0 until 1) {
            supervisorScope {
                val fetched = Ref.ObjectRef<String?>()
                launchAflFetch(fetched, flightDataProvider, logFileName, s3Path)
                logFilePath = fetched.element
            }
            if (logFilePath != null) break
        }
        val downloadedLogFilePath = logFilePath
        if (downloadedLogFilePath == null) {
            // Impossible to download Flight Log
            flightDataProvider.lock.withLock {
                // Read and increment share one locked block so concurrent failures on one file are
                // each counted.
                val failedTimes = flightDataProvider.failedLogsPull[logFileName] ?: 0
                flightDataProvider.failedLogsPull[logFileName] = failedTimes + 1
            }
            result.element = null
            return@launch
        }

        // Single attempt; a failure leaves the log null
        var flightLog: AutoflyFlightLog? = null
        for (attempt in 0 until 1) {
            supervisorScope {
                val read = Ref.ObjectRef<AutoflyFlightLog?>()
                launchAflRead(read, flightDataProvider, downloadedLogFilePath)
                flightLog = read.element
            }
            if (flightLog != null) break
        }

        // Only points tagged with this task are kept, newest first; a null log gives null points.
        val flightPoints = flightLog?.route
            ?.filter { it.inspectionContext?.taskId == taskId }
            ?.sortedByDescending { it.timestamp }

        result.element = if (!flightPoints.isNullOrEmpty()) {
            val firstPoint = flightPoints.first()
            val lastPoint = flightPoints.last()
            // The route keeps the newest-first order of flightPoints.
            FlightPathHistoryWithRoute(
                history = FlightPathRouteHistory(
                    flightPathId = taskId,
                    // The points are newest first, so the last one starts the flight.
                    startTime = lastPoint.timestamp,
                    endTime = firstPoint.timestamp,
                    distance = flightPoints.totalDistance(),
                    isSynced = true,
                    teamId = teamId.orEmpty()
                ),
                route = flightPoints.map { it.droneLocation }
            )
        } else {
            // No points of this task in the log
            null
        }
    }.join()
}
