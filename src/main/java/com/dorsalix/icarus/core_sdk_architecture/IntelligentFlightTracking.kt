package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineScope

/**
 * Intelligent flight tracking based on the POI state.
 *
 * @param model The view model instance.
 * @param manager The POI manager instance.
 */
internal class IntelligentFlightTracking(
    private val model: AutoflyDroneViewModel,
    private val manager: AutoflyPOIManager
) {

    /**
     * Derives execution edges from the executing flag of manager.stateFlow and suspends until that
     * edge flow completes or is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        model.executionEdges(
            source = ExecutingStateFlow(
                upstream = manager.stateFlow
            )
        ).collect(
            collector = PoiFlowCollector(
                poiManager = manager,
                viewModel = model,
            ),
        )


}
