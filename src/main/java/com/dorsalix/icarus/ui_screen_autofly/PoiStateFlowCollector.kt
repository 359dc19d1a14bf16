/*
 * Adapts a collector of POI states so it can receive intelligent-flight states, passing on each
 * incoming state's poi field with one emit per value.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyPOIState

import kotlinx.coroutines.flow.FlowCollector

class PoiStateFlowCollector(private val collector: FlowCollector<AutoflyPOIState?>) : FlowCollector<AutoflyIntelligentFlightState> {
    override suspend fun emit(value: AutoflyIntelligentFlightState) {
        collector.emit(value.poi)
    }
}
