/*
 * Exposes only the POI part of a flow of intelligent-flight states by wrapping each collector so
 * that every upstream state is forwarded as its poi value.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyPOIState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PoiStateFlow(
    private val flow: Flow<AutoflyIntelligentFlightState>
) : Flow<AutoflyPOIState?> {

    override suspend fun collect(collector: FlowCollector<AutoflyPOIState?>) {
        flow.collect(PoiStateFlowCollector(collector))
    }
}
