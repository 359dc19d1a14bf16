package com.dorsalix.icarus.feature_atlas

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing for the exception, so the collector gets no replacement event.
 */
internal suspend fun FlowCollector<AutoflyEvent>.StartListenersCatch(
    exception: Throwable
) {
    // Errors from the listener flow are ignored.
}
