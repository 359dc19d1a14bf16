/*
 * Absorbs an OverlayMenuState flow's upstream exception and emits no value, so downstream
 * collection completes normally instead of failing.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelOverlayMenuStateError : suspend (FlowCollector<OverlayMenuState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<OverlayMenuState>, e: Throwable) {}
}
