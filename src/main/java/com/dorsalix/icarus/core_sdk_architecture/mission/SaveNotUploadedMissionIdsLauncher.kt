/*
 * Runs saveNotUploadedMissionIdsWriter in a coroutine launched on the given scope, with a handler
 * that logs failures through Timber, then suspends until that coroutine ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Saves not uploaded mission ids list to local
 */
internal suspend fun `AutoflyMissionImportManager`.saveNotUploadedMissionIdsLauncher(
  scope: CoroutineScope,
  missionIds: List<String>,
) {
  val job: Job = scope.launch(
    CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
  ) { saveNotUploadedMissionIdsWriter(missionIds) }
  // join returns once the job completes or fails, and does not rethrow the job's exception.
  job.join()
}
