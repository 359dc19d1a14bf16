package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.core_models.local.TopPanelState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transform the flow from top panel state to any of its inside fields type. Now it is set to map from
 * any [TopPanelState] to a [RemainingFlightTimeState] object.
 * @param upstream Flow of [TopPanelState] to map its [RemainingFlightTimeState] portion.
 */
class TopPanelRemainingFlightTimeMapFlow(
    private val upstream: Flow<TopPanelState>
) : Flow<RemainingFlightTimeState> {
    /**
     * Each collect starts a fresh collection of upstream. Because emit suspends, upstream waits
     * until the downstream collector has handled each value.
     */
    override suspend fun collect(collector: FlowCollector<RemainingFlightTimeState>) {
        upstream.collect(TopPanelRemainingFlightTimeMapCollector(collector))
    }
}
