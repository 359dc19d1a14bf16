/*
 * Adapts a collector of spotlight states so it can receive intelligent-flight states, emitting the
 * spotlight field of each incoming state downstream, one emit per value.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflySpotlightState

import kotlinx.coroutines.flow.FlowCollector

class SpotlightStateFlowCollector(private val collector: FlowCollector<AutoflySpotlightState?>) : FlowCollector<AutoflyIntelligentFlightState> {
    override suspend fun emit(value: AutoflyIntelligentFlightState) {
        collector.emit(value.spotlight)
    }
}
