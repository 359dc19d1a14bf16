package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.TopPanelState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transform the flow from top panel state to any of its inside fields type. Now it is set to map from
 * any [TopPanelState] to a [IotState] object.
 * @param upstream Flow of [TopPanelState] to map its [IotState] portion.
 */
class TopPanelIotMapFlow(
    private val upstream: Flow<TopPanelState>
) : Flow<IotState> {
    /**
     * This flow is cold, so every collect subscribes to upstream again and only the iotState of
     * each TopPanelState reaches the collector.
     */
    override suspend fun collect(collector: FlowCollector<IotState>) {
        upstream.collect(TopPanelIotMapCollector(collector))
    }
}
