/*
 * Collects risingEdges of isLandingFlow into LandingFlowCollector; track suspends while
 * collecting.
 */
package com.dorsalix.icarus.core_sdk_architecture

class LandingTracker(
    private val viewModel: AutoflyDroneViewModel
) {

    suspend fun track() {
        viewModel.risingEdges(viewModel.djiManager.isLandingFlow)
            .collect(LandingFlowCollector(viewModel))
    }
}
