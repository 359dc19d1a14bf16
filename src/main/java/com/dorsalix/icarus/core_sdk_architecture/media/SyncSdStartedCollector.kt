/*
 * Collects the steps of an SD sync and mirrors each step into the repository. When the Finished
 * step arrives, it copies that step's upload result into the shared sync result.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class SyncSdStartedCollector<T>(
  private val repository: AutoflyMediaRepository<T>,
  private val syncResult: SyncResult,
) : FlowCollector<SyncStep> {

  override suspend fun emit(value: SyncStep) {
    repository.syncStep = value
    if (value is SyncStep.Finished) {
      Timber.tag(AutoflyMediaRepository.TAG).i("syncSD: upload finished")
      syncResult.uploadResult = value.syncResult
    }
  }
}
