/*
 * Catches a LeftPanelState flow's upstream failure and emits no replacement value, so downstream
 * collection completes normally instead of throwing.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelLeftPanelStateError : suspend (FlowCollector<LeftPanelState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<LeftPanelState>, e: Throwable) {}
}
