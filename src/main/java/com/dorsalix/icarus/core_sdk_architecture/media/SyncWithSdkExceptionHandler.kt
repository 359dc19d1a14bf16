/*
 * Turns an uncaught failure in the SDK sync coroutine into a finished, failed sync. It logs the
 * error, resets the camera controller mode if needed, records an error in the shared SyncResult
 * and marks the status as not syncing in the DOWNLOAD phase, then publishes the result and a stop
 * signal.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.SyncStatus
import com.dorsalix.icarus.core_models.local.SyncStatusPhase
import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

class SyncWithSdkExceptionHandler<T>(
    private val repository: AutoflyMediaRepository<T>,
    private val syncResult: SyncResult
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag(AutoflyMediaRepository.TAG).e(exception, "syncWithSDK: unexpected error")
        repository.resetCameraControllerModeIfNeed()

        // An error already stored from the download result is preferred; otherwise a generic
        // ERROR_UNEXPECTED is built from the exception message or fallback text.
        val throwable = syncResult.downloadResult?.errorResult
            ?: MediaSyncThrowable(
                code = MediaSyncErrorCode.ERROR_UNEXPECTED,
                errorMessage = exception.message
                    ?: "Unexpected error while syncing files. Please try again."
            )

        syncResult.throwable = throwable
        repository.syncStatus = SyncStatus(
                isSyncing = false,
                session = repository.currentSyncingSession,
                syncStatusPhase = SyncStatusPhase.DOWNLOAD
            )
        // handleException cannot suspend, so both signals are sent with tryEmit instead of emit.
        repository._onSyncResult.tryEmit(syncResult)
        repository._stopSyncService.tryEmit(true)
    }
}
