package com.dorsalix.icarus.ui_map.map

import com.mapbox.geojson.Point
import com.dorsalix.icarus.ui_map.map.annotations.SingleMarkersAnnotationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyMapLaserPointCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<Point?> {
    override suspend fun emit(value: Point?) {
        // A null point is still forwarded to the manager; only a missing manager causes the value
        // to be skipped.
        val manager: SingleMarkersAnnotationManager? = map.singleMarkersAnnotationManager
        manager?.updateLaserPoint(value)
    }
}
