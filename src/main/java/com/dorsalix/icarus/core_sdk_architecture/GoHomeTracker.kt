/*
 * Collects risingEdges of isGoingHomeFlow into GoHomeFlowCollector; track suspends while
 * collecting.
 */
package com.dorsalix.icarus.core_sdk_architecture

class GoHomeTracker(
    private val viewModel: AutoflyDroneViewModel
) {

    suspend fun track() {
        viewModel.risingEdges(viewModel.djiManager.isGoingHomeFlow)
            .collect(GoHomeFlowCollector(viewModel))
    }
}
