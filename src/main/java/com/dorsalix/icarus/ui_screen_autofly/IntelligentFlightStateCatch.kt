package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so after an upstream error the flow completes normally instead of rethrowing.
 */
class IntelligentFlightStateCatch {
    // Swallows the upstream error without emitting anything.
    suspend fun invoke(collector: FlowCollector<in AutoflyIntelligentFlightState>, e: Throwable) {
    }
}
