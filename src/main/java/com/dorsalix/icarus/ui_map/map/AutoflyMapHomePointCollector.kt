/*
 * Applies each emitted home point model to the map's single markers annotation manager.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.HomePointModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for AutoflyMapHomePoint.
 *
 */
internal class AutoflyMapHomePointCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<HomePointModel> {
    override suspend fun emit(value: HomePointModel) {
        // If that manager is null the value is skipped, not held for later.
        map.singleMarkersAnnotationManager?.updateHomePoint(value)
    }
}
