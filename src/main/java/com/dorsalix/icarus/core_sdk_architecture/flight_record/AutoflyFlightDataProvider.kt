package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import com.dorsalix.icarus.core_database.use_case.FlightPathRouteHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_models.rest.FlightHistory
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsRepository
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_fetcher.AFLFetcher
import com.dorsalix.icarus.core_sdk_architecture.flight_record.file_writer.AFLFileWriter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Provides access to flight history, combining local DB sources with
 * remote flight logs when needed.
 *
 * @param pathsDb                   Flight path route history.
 * @param recordsDb                 Flight record frames.
 * @param logsDb                    Autofly flight log summaries.
 * @param aflFetcher                AFL file fetcher.
 * @param aflWriter                 AFL file writer.
 * @param flightLogsRepository      Remote flight logs source.
 * @param dbTasks                   Flight tasks.
 */
class AutoflyFlightDataProvider(
  internal val pathsDb: FlightPathRouteHistoryUseCase,
  internal val recordsDb: FlightRecordFramesUseCase,
  internal val logsDb: AutoflyFlightLogsUseCase, internal val aflFetcher: AFLFetcher,
  internal val aflWriter: AFLFileWriter,
  private val flightLogsRepository: AutoflyFlightLogsRepository,
  internal val dbTasks: FlightTasksUseCase,
) : BaseManager() {

  companion object {
    /** Retry limit for a single log pull. */
    private const val LOG_PULL_RETRY_LIMIT = 2
  }

  /** Failure counter for remote log pulls. */
  internal val failedLogsPull = mutableMapOf<String, Int>()

  // Coroutine mutex to enforce atomic execution
  internal val lock = kotlinx.coroutines.sync.Mutex()


  /**
   * Returns a combined list of [FlightPathHistoryWithRoute], sorted by start time, newest first.
   * Histories without route points are skipped.
   */
  suspend fun getFlightPathHistory(taskId: String): List<FlightPathHistoryWithRoute> =
    pathsDb.getHistoryByTask(taskId)
      .sortedByDescending { it.startTime }
      .mapNotNull { hist ->
        recordsDb.getFlightRoute(hist.startTime, hist.endTime)
          .takeIf { it.isNotEmpty() }
          ?.let { FlightPathHistoryWithRoute(hist, it) }
      }


  /**
   * Runs a single attempt. Null is the default value passed to safeLaunchWithRetry, kept apart
   * from an empty list, which means there is nothing to fetch.
   */
  suspend fun getRemoteFlightPathHistory(
    taskId: String,
  ): List<FlightPathHistoryWithRoute>? {
    // An unknown task, one with no flight history, or nothing left to download yields null.
    val result = Ref.ObjectRef<List<FlightPathHistoryWithRoute>?>()
    supervisorScope { launchRemoteFlightPathHistory(result, LOG_PULL_RETRY_LIMIT, this@AutoflyFlightDataProvider, taskId) }
    return result.element
  }


  /** Fetch remote logs for [remoteOnly] and build their routes concurrently. */
  internal suspend fun fetchRemoteFlightLogs(
    remoteOnly: List<FlightHistory>,
    taskId: String,
    teamId: String? = null,
  ): List<FlightPathHistoryWithRoute> = coroutineScope {
    // One semaphore is shared by every per-flight load below, so they all draw from the same three
    // permits.
    val semaphore = Semaphore(3)
    // A single repository call covers every flight. It starts at the earliest start time, and each
    // log file name is requested once even if several flights share it.
    val allDeviceLogs = flightLogsRepository.fetchLogs(
      remoteOnly.minOf { it.startTime },
      remoteOnly.mapNotNull { it.logFileName }.distinct()
    )
    // awaitAll keeps the order of remoteOnly. Flights that load as null are dropped.
    remoteOnly.map { hist ->
      async {
        FetchRemoteFlightLogsDeferred(semaphore, hist, allDeviceLogs ?: emptyList(), this@AutoflyFlightDataProvider, taskId, teamId).fetch()
      }
    }.awaitAll().filterNotNull()
  }


  /**
   * Get flight distance for [flightInfo] from its log summaries, falling back to
   * its record points. Returns `null` if neither is available.
   *
   * @param flightInfo The target flight.
   * @return Distance, or `null` if no data.
   */
  suspend fun getFlightDistanceByFlightInfo(
    flightInfo: AutoflyFlightInfo
  ): Double? {
    // Log summaries take priority. A non-null empty list sums to 0.0 and never falls back to
    // record points.
    getLogByFlightInfo(flightInfo)?.let { logs ->
      return logs.sumOf { it.flightDistance.toDouble() }
    }
    getRecordsByFlightInfo(flightInfo)?.let { records ->
      return records.totalDistance().toDouble()
    }
    // Reached only when both lookups yield null.
    return null
  }


  private suspend fun getLogByFlightInfo(flightInfo: AutoflyFlightInfo): List<AutoflyFlightLogSummary>? {
    val result = Ref.ObjectRef<List<AutoflyFlightLogSummary>?>()
    supervisorScope { with(LogByFlightInfoLauncher(result, 0, flightInfo, this@AutoflyFlightDataProvider)) { launchAndJoin() } }
    return result.element
  }

  @Suppress("UNCHECKED_CAST")
  private suspend fun getRecordsByFlightInfo(flightInfo: AutoflyFlightInfo): List<FlightRecordPoint>? {
    val result = Ref.ObjectRef<Any?>()
    supervisorScope { FlightInfoRecordsLauncher(result, 0, flightInfo, this@AutoflyFlightDataProvider).invoke(this) }
    return result.element as List<FlightRecordPoint>?
  }

  @Suppress("UNCHECKED_CAST")
  internal suspend fun getRecordsByTimeInterval(
    startTime: Long, endTime: Long, safeDiffMs: Long = 1000L
  ): List<FlightRecordPoint>? {
    val result = Ref.ObjectRef<Any?>()
    supervisorScope { TimeIntervalRecordsLauncher(result, 0, this@AutoflyFlightDataProvider, startTime, safeDiffMs, endTime).invoke(this) }
    return result.element as List<FlightRecordPoint>?
  }
}
