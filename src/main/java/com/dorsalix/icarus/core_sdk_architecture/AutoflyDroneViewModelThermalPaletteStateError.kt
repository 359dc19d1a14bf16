/*
 * Ends a ThermalPaletteState flow quietly when its upstream throws. Nothing is emitted, so
 * collectors keep the palette state they last received.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors of the flow.
internal class AutoflyDroneViewModelThermalPaletteStateError : suspend (FlowCollector<ThermalPaletteState>, Throwable) ->
        kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<ThermalPaletteState>, e: Throwable) {}
}
