/*
 * uploads one flight log file in the background and records each outcome as an event.
 * startLogsExportWorker enqueues a network-constrained one-time request that carries the path and
 * an optional flight info id. WorkManager later runs doWork, which reads those inputs and calls
 * the manager's exportLogs under a two-minute timeout. Any exception becomes a retry or a final
 * failure depending on the attempt count.
 */
package com.dorsalix.icarus.feature_logs_export

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.worker.getNetworkConstraints
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.withTimeout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class LogsExportWorker(
    context: Context, params: WorkerParameters,
    val manager: LogsExportManager
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * resolved lazily from Koin on first use, unlike manager, which the worker factory passes in
     * through the constructor.
     */
    private val eventsManager: AutoflyEventsManager by inject()

    /** reports the final outcome of a logs-export upload. best-effort only — a failure to record
     *  the outcome must never change whether the upload itself succeeded or failed, so any exception
     *  from `provideEvent` is caught and logged here rather than propagated. */
    private fun reportExport(result: String) {
        runCatching { eventsManager.provideEvent(AutoflyEvent.FlightLogExportFinished(result)) }
            .onFailure { Timber.tag(TAG).w(it, "unable to report log-export outcome") }
    }

    override suspend fun doWork(): Result = runCatching {
        Timber.tag(TAG).d("log path = ${inputData.getString(WORK_LOGS_FILEPATH_KEY)}; attempt = $runAttemptCount")
        // inline runCatching lets this return leave doWork directly, so a missing path fails at
        // once, with no retry and no outcome report.
        val logsPath = inputData.getString(WORK_LOGS_FILEPATH_KEY) ?: return Result.failure()
        // a missing id reads back as the 0 default and, like any non-positive value, becomes null.
        val flightInfoId = inputData.getLong(WORK_LOGS_FLIGHT_INFO_ID, 0L).takeIf { it > 0 }
        // bounded so a hung upload can't occupy the worker forever; the timeout exception is
        // caught below and treated as a retryable failure
        withTimeout(UPLOAD_TIMEOUT_MS) {
            manager.exportLogs(logsPath, flightInfoId)
        }
        Timber.tag(TAG).i("log synced: $logsPath with flightInfoId $flightInfoId")
        reportExport("success")
        Result.success()
    }.getOrElse { exception ->
        if (runAttemptCount >= MAX_RETRIES) {
            Timber.tag(TAG).e(exception, "log export failed after ${runAttemptCount + 1} attempts, giving up")
            reportExport("failure")
            Result.failure()
        } else {
            Timber.tag(TAG).w(exception, "log export failed (attempt ${runAttemptCount + 1}), retrying")
            reportExport("retry")
            Result.retry()
        }
    }

    companion object {
        const val TAG = "LogsExportWorker"

        private const val WORK_LOGS_FILEPATH_KEY = "WORK_LOGS_FILEPATH_KEY"
        private const val WORK_LOGS_FLIGHT_INFO_ID = "WORK_LOGS_FLIGHT_INFO_KEY"
        private const val MAX_RETRIES = 5
        private val UPLOAD_TIMEOUT_MS: Long = TimeUnit.MINUTES.toMillis(2)

        fun startLogsExportWorker(context: Context, logsPath: String, flightInfoId: Long? = null) {
            val instance = WorkManager.getInstance(context)
            // the unique work name is per log path, so different files queue independently while
            // repeated requests for one path collide.
            val tag = "$TAG - $logsPath"
            // blocks the caller on the WorkInfo future; any unfinished entry, whether enqueued,
            // blocked or running, counts as already queued.
            val isLogSyncWorkerIsRunning = instance.getWorkInfosForUniqueWork(tag).get()
                .lastOrNull()?.state?.isFinished == false

            if (!isLogSyncWorkerIsRunning) {
                Timber.tag(TAG).d(
                    "starting logs export worker; flight info id = $flightInfoId; log path = $logsPath"
                )
                WorkManager.getInstance(context).enqueueUniqueWork(
                    tag,
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<LogsExportWorker>()
                        .setConstraints(getNetworkConstraints())
                        .setInputData(workDataOf(
                            WORK_LOGS_FILEPATH_KEY to logsPath,
                            WORK_LOGS_FLIGHT_INFO_ID to flightInfoId
                        ))
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                        .addTag(TAG)
                        .build()
                )
            } else Timber.tag(TAG).d("Worker for this logs already queued")
        }
    }
}
