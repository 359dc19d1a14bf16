/*
 * Maps a stream of ApiResource<Boolean> to IotState. Each collection wraps its collector in
 * WireIotMapCollector, which calls the given reducer.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_models.local.IotState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WireIotMap(private val flow: Flow<ApiResource<Boolean>>, private val reducer: TopPanelReducer) : Flow<IotState> {
    override suspend fun collect(collector: FlowCollector<IotState>) {
        // A new collector is built on every collect call, so separate collectors share only the
        // reducer.
        flow.collect(WireIotMapCollector(collector, reducer))
    }
}
