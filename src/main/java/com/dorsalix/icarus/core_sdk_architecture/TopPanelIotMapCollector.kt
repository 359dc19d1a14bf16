package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.TopPanelState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Inner collector used for transform the flow from top panel state to any of its inside fields type.
 * Now it is set to map from any [TopPanelState] to a [IotState] object.
 * @param collector Final collector.
 */
class TopPanelIotMapCollector(
    private val collector: FlowCollector<IotState>
) : FlowCollector<TopPanelState> {
    /**
     * Every iotState is forwarded, even one equal to the previous value, because nothing here
     * filters duplicates.
     */
    override suspend fun emit(value: TopPanelState) {
        collector.emit(value.iotState)
    }
}
