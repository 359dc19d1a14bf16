package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so the map keeps the last task GeoJSON applied.
 */
internal suspend fun FlowCollector<TaskGeoJson>.AutoflyMapLaunchAndCollectTaskGeoJsonCatch(cause: Throwable) {
    // Errors from the upstream flow are ignored and collection simply ends.
}
