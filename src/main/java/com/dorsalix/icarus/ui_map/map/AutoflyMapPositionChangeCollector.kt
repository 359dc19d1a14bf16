package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyMapPositionChangeCollector(private val scope: CoroutineScope, map: AutoflyMap) : FlowCollector<Unit> {
    private val map = map

    override suspend fun emit(unit:Unit) {
// The emission is only a trigger; its Unit value carries nothing.
map.handleMapPositionChange()
    }
}
