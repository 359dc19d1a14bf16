/*
 * Runs the atlas download in the background under WorkManager. startContentDownloadWorker enqueues
 * one uniquely named request that waits for network constraints. doWork then calls
 * AtlasManager.downloadAndStoreDataToFile. Any throwable from the download is logged and turned
 * into a retry, so a failed run is rescheduled with linear backoff rather than ending the work.
 */
package com.dorsalix.icarus.feature_atlas

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorsalix.icarus.core_common.worker.getNetworkConstraints
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import timber.log.Timber

class AtlasAssetsContentDownloadWorker(
    context: Context,
    params: WorkerParameters,
    private val atlasManager: AtlasManager,
) : CoroutineWorker(context, params), KoinComponent {

    override suspend fun doWork(): Result {
        return try {
            atlasManager.downloadAndStoreDataToFile()
            Result.success()
        } catch (throwable: Throwable) {
            Timber.tag(TAG)
                .e(throwable, "retry doWork")
            // With linear backoff at 60 seconds, the retries wait 60, then 120, then 180 seconds,
            // and so on.
            Result.retry()
        }
    }

    companion object {
        const val TAG = "AtlasDownloadWorker"
        fun startContentDownloadWorker(context: Context) {
            val downloadWorkerRequest =
                OneTimeWorkRequestBuilder<AtlasAssetsContentDownloadWorker>()
                    .setConstraints(getNetworkConstraints())
                    .setInputData(
                        Data.Builder()
                            .build(),
                    )
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                    .addTag(TAG)
                    .build()

            WorkManager.getInstance(context).apply {
                // The unique name is the class's simple name, so every call of this method targets
                // the same unique work entry.
                enqueueUniqueWork(
                    AtlasAssetsContentDownloadWorker::class.java.simpleName,
                    ExistingWorkPolicy.KEEP, // If work with the same name is already in the queue, ignore
                    downloadWorkerRequest,
                )
            }
        }
    }
}
