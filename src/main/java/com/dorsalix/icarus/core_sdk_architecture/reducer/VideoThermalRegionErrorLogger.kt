/*
 * Logs an AutoflyThermalRegion flow error as a warning tagged VideoReducer.TAG.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyThermalRegion
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Its (collector, throwable) shape fits the action type of Flow.catch; no region is emitted.
 */
internal class VideoThermalRegionErrorLogger : suspend (FlowCollector<AutoflyThermalRegion>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<AutoflyThermalRegion>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
