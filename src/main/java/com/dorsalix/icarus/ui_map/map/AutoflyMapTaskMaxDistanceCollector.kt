package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.map.annotations.TaskGeoJsonAnnotationManager
import com.dorsalix.icarus.ui_map.models.TaskMaxDistanceModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyMapTaskMaxDistanceCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<TaskMaxDistanceModel> {
    override suspend fun emit(value: TaskMaxDistanceModel) {
        // The manager is read again on every emission, so values that arrive while it is null are
        // skipped.
        val manager: TaskGeoJsonAnnotationManager? = map.taskGeoJsonAnnotationManager
        manager?.updateTaskMaxDistance(value)
    }
}
