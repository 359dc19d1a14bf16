/*
 * Logs a mission-finished storage-lens reset error as a Timber warning under
 * AutoflyDroneViewModel.TAG, and emits no event to the receiving collector.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal suspend fun FlowCollector<AutoflyEvent>.logMissionFinishedStorageLensResetError(e: Throwable) {
    Timber.tag(AutoflyDroneViewModel.TAG).w(e, "Mission-finished storage-lens reset flow error")
}
