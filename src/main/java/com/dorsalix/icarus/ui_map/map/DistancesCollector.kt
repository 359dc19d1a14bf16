/*
 * Forwards each emitted distance list to the map's distances annotation manager so it can update
 * the markers.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.DistanceModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class DistancesCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<List<DistanceModel>> {
    override suspend fun emit(value: List<DistanceModel>) {
        // If no manager is set, the list is dropped without error.
        map.distancesAnnotationManager?.updateDistancesMarkers(value)
    }
}
