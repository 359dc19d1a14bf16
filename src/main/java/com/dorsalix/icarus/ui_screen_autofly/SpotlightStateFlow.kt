/*
 * Exposes only the spotlight part of a flow of intelligent-flight states; every collect
 * re-collects the source through a collector that forwards each state's spotlight value.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflySpotlightState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpotlightStateFlow(
    private val flow: Flow<AutoflyIntelligentFlightState>
) : Flow<AutoflySpotlightState?> {

    override suspend fun collect(collector: FlowCollector<AutoflySpotlightState?>) {
        this.flow.collect(SpotlightStateFlowCollector(collector))
    }
}
