package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal fun AutoflyMapLaunchAndCollectTaskGeoJsonCollector(scope: CoroutineScope, map: AutoflyMap): FlowCollector<TaskGeoJson> {
    // A value arriving while taskGeoJsonAnnotationManager is null is dropped, not replayed later.
    return FlowCollector { it ->
        map.taskGeoJsonAnnotationManager?.updateTaskGeoJson(it)
    }
}
