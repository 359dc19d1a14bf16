/*
 * Logs an AutoflyOverlaySettings flow error as a warning tagged VideoReducer.TAG, keeping the
 * throwable.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoOverlaySettingsErrorLogger : suspend (FlowCollector<AutoflyOverlaySettings>, Throwable) -> Unit {
    /**
     * No fallback settings are emitted through collector.
     */
    override suspend fun invoke(collector: FlowCollector<AutoflyOverlaySettings>, e: Throwable) {
        Timber.tag(VideoReducer.TAG).w(e, "video flow error")
    }
}
