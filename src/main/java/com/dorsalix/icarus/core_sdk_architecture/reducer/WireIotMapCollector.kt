/*
 * Forwards each ApiResource<Boolean> through the reducer's mapIot and passes the IotState result
 * downstream.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_models.local.IotState
import kotlinx.coroutines.flow.FlowCollector

internal class WireIotMapCollector(private val collector: FlowCollector<IotState>, private val reducer: TopPanelReducer) :
    FlowCollector<ApiResource<Boolean>> {
    override suspend fun emit(value: ApiResource<Boolean>) {
        // Each upstream value yields exactly one emission, in the same order.
        collector.emit(reducer.mapIot(value))
    }
}
