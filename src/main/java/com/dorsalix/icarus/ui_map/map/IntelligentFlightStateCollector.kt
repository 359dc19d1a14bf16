/*
 * Adapts a flow of intelligent flight states to the map by passing each emitted state straight to
 * AutoflyMap.updatePoi, one at a time and in the order they arrive.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class IntelligentFlightStateCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<AutoflyIntelligentFlightState> {
    override suspend fun emit(value: AutoflyIntelligentFlightState) {
        map.updatePoi(value)
    }
}
