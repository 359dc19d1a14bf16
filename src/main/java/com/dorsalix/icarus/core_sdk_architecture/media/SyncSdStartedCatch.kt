/*
 * Catch handler for the started SD sync flow that drops any exception and emits nothing.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import kotlinx.coroutines.flow.FlowCollector

internal class SyncSdStartedCatch {
  suspend operator fun invoke(collector: FlowCollector<in SyncStep>, exception: Throwable) {
    // no-op
  }
}
