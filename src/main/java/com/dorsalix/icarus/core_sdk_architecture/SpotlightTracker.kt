/*
 * Collects executionEdges of the spotlight execution flag, built through SpotlightExecutionFlow,
 * into SpotlightFlowCollector; track suspends while collecting.
 */
package com.dorsalix.icarus.core_sdk_architecture

class SpotlightTracker(
    private val viewModel: AutoflyDroneViewModel,
    private val spotlightManager: AutoflySpotlightManager
) {

    suspend fun track() {
        viewModel.executionEdges(SpotlightExecutionFlow(spotlightManager.stateFlow))
            .collect(SpotlightFlowCollector(viewModel, spotlightManager))
    }
}
