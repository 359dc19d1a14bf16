/*
 * Logs a failure of the connection tracking flow as a warning under the view model's tag, and
 * emits nothing to the collector.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class AutoflyDroneViewModelConnectionTrackingError : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
  override suspend fun invoke(collector: FlowCollector<Boolean>, cause: Throwable) {
    Timber.tag(AutoflyDroneViewModel.TAG).w(cause, "Connection tracking flow error")
  }
}
