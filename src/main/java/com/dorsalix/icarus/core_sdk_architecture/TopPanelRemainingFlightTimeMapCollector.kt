package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.core_models.local.TopPanelState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Inner collector used for transform the flow from top panel state to any of its inside fields type.
 * Now it is set to map from any [TopPanelState] to a [RemainingFlightTimeState] object.
 * @param collector Final collector.
 */
class TopPanelRemainingFlightTimeMapCollector(
    private val collector: FlowCollector<RemainingFlightTimeState>
) : FlowCollector<TopPanelState> {
    /**
     * Values are forwarded one-to-one, so repeated TopPanelState values produce repeated
     * remainingFlightTime emissions.
     */
    override suspend fun emit(value: TopPanelState) {
        collector.emit(value.remainingFlightTime)
    }
}
