/*
 * Passes each emitted FPV interaction state unchanged to the fragment's updateFPVInteractionState,
 * one call per value.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class FpvInteractionCollector(
    private val scope: CoroutineScope,
    private val fragment: AutoflyFragment
) : FlowCollector<FPVInteractionState> {
    override suspend fun emit(value: FPVInteractionState) {
        fragment.updateFPVInteractionState(value)
    }
}
