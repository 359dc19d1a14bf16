package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.map.annotations.AircraftLimitAnnotationManager
import com.dorsalix.icarus.ui_map.models.AircraftLimitAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyMapAircraftLimitCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<AircraftLimitAnnotationModel> {
    override suspend fun emit(value: AircraftLimitAnnotationModel) {
        // Read per emission rather than cached, so a manager created after collection begins still
        // receives later limit values.
        val manager: AircraftLimitAnnotationManager? = map.aircraftLimitAnnotationManager
        manager?.updateLimitForHomePoint(value)
    }
}
