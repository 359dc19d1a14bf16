/*
 * Stops a ConductorAutopilotState flow without an error once upstream fails. It fits the shape of
 * a Flow.catch action and emits no fallback value, so collectors get no further values.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelConductorAutopilotStateError : suspend (FlowCollector<ConductorAutopilotState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<ConductorAutopilotState>, e: Throwable) {}
}
