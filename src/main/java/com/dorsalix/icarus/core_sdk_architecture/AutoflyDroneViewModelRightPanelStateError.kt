/*
 * Absorbs a CameraPanelState flow's upstream exception and emits no fallback, so downstream
 * collection finishes normally instead of failing.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CameraPanelState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelRightPanelStateError : suspend (FlowCollector<CameraPanelState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<CameraPanelState>, e: Throwable) {}
}
