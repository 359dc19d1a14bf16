/*
 * Handles an uncaught failure during the SD sync: it logs the failure, records an upload error in
 * the sync result, and marks the repository as no longer syncing in the upload phase. It then
 * sends out both the result and a signal to stop the sync service.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.SyncStatus
import com.dorsalix.icarus.core_models.local.SyncStatusPhase
import com.dorsalix.icarus.core_models.local.sync.MediaSyncErrorCode
import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal class SyncSdExceptionHandler<T>(
  key: CoroutineContext.Key<*>,
  private val syncResult: SyncResult,
  private val repository: AutoflyMediaRepository<T>,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    Timber.tag(AutoflyMediaRepository.TAG)
      .e(exception, "syncSD: unexpected error")

    // The error code is always the uploading one, whichever step failed.
    syncResult.throwable = MediaSyncThrowable(
      MediaSyncErrorCode.ERROR_UPLOADING_FILES,
      exception.message ?: "Something went wrong while uploading files. Please try again."
    )
    repository.syncStatus = SyncStatus(
      isSyncing = false,
      session = repository.currentSyncingSession,
      syncStatusPhase = SyncStatusPhase.UPLOAD
    )

    // tryEmit never suspends, which this non-suspending handler needs; its Boolean result is
    // ignored here.
    repository._onSyncResult.tryEmit(syncResult)
    repository._stopSyncService.tryEmit(true)
  }
}
