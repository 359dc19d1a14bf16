package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.AutoflyMapLaunchAndCollectTaskGeoJsonBlock(flow: Flow<TaskGeoJson>, map: AutoflyMap) {
    // catch covers only upstream failures; an exception from updateTaskGeoJson still ends
    // collection.
    flow
            .catch { AutoflyMapLaunchAndCollectTaskGeoJsonCatch(it) }
            .collect(AutoflyMapLaunchAndCollectTaskGeoJsonCollector(this, map))
}
