/*
 * Runs one media upload as two child coroutines: one collects upload steps and publishes progress,
 * the other polls a shared activity flag and cancels the upload after enough idle checks in a row.
 * The shared progressState map holds one entry per media name, so each send carries the latest
 * step of every parallel upload. The watchdog is cancelled only after the upload job ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.LoadFilesProgress
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import com.dorsalix.icarus.feature_aws.UploadFileStep
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import timber.log.Timber

private const val UPLOAD_STALL_CHECK_INTERVAL_MS = 5_000L
internal const val UPLOAD_STALL_TIMEOUT_MS = 60_000L
/**
 * 60_000 / 5_000 gives 12 consecutive idle checks before cancelling.
 */
private const val UPLOAD_STALL_MAX_ITERATIONS = (UPLOAD_STALL_TIMEOUT_MS / UPLOAD_STALL_CHECK_INTERVAL_MS).toInt()

/**
 * Runs an upload step with stall detection: if the upload reports no activity for [UPLOAD_STALL_TIMEOUT_MS],
 * the attempt is cancelled. Every step emitted by the upload flow resets the stall timer.
 * Upload progress is sent to [scope].
 *
 * @return `true` if the upload completed successfully, `false` otherwise.
 */
internal suspend fun AutoflyUploadMediaManager.uploadWithStallGuard(
    progressState: ConcurrentHashMap<String, SyncStep>,
    autoflyMedia: AutoflyMedia,
    parentResponse: LibraryItem,
    mediaIndex: Int,
    totalFilesCount: Int,
    scope: ProducerScope<SyncStep>,
): Boolean = coroutineScope {
    // Stays false if the flow ends without a Finished step or the watchdog cancels it.
    var isSuccess = false
    // Atomic because the collector sets it and the watchdog clears it from separate coroutines.
    val hadActivity = AtomicBoolean(false)

    progressState[autoflyMedia.name] = SyncStep.UploadingFile(
        autoflyMedia.name,
        parentResponse.name,
        LoadFilesProgress(
            mediaIndex,
            totalFilesCount,
        ),
    )
    // trySend never suspends, so a full channel drops this update instead of delaying the upload.
    scope.trySend(SyncStep.ParallelStep(progressState.values.toList()))

    val uploadJob = launch {
        uploadFileAddingMetadata(autoflyMedia, parentResponse).collect { step ->
            hadActivity.set(true)
            when (step) {
                is UploadFileStep.InProgress -> {
                    progressState[autoflyMedia.name] = SyncStep.UploadingFile(
                        autoflyMedia.name,
                        parentResponse.name,
                        LoadFilesProgress(
                            mediaIndex,
                            totalFilesCount,
                            step.progress,
                            step.total
                        ),
                    )
                    scope.trySend(SyncStep.ParallelStep(progressState.values.toList()))
                }
                is UploadFileStep.Finished -> {
                    isSuccess = step.isSuccess
                }
            }
        }
    }
    val watchdog = launch {
        // Integer division gives 0 if the timeout is shorter than the interval, so at least one
        // check is kept.
        val maxIdleChecks = UPLOAD_STALL_MAX_ITERATIONS.coerceAtLeast(1)
        var noActivityCount = 0
        while (true) {
            delay(UPLOAD_STALL_CHECK_INTERVAL_MS)
            // getAndSet clears the flag, so each check counts only activity since the previous
            // one.
            if (hadActivity.getAndSet(false)) {
                noActivityCount = 0
            } else {
                noActivityCount++
                if (noActivityCount >= maxIdleChecks) {
                    Timber.tag(AutoflyUploadMediaManager.TAG).w("uploadWithStallGuard: ${autoflyMedia.name} stalled (no progress for ${UPLOAD_STALL_TIMEOUT_MS}ms), cancelling attempt")
                    // A stalled attempt then returns false unless Finished had already set
                    // success.
                    uploadJob.cancel()
                    break
                }
            }
        }
    }

    uploadJob.join()
    // Without this, coroutineScope would wait forever on the endless loop.
    watchdog.cancel()
    isSuccess
}
