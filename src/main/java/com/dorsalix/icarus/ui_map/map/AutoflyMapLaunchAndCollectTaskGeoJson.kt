package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the owner is destroyed; the flow is collected anew each time minActiveState is
 * reached.
 */
internal suspend fun AutoflyMapLaunchAndCollectTaskGeoJson(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<TaskGeoJson>,
    map: AutoflyMap,
) {
    owner.repeatOnLifecycle(state = minActiveState) {
        AutoflyMapLaunchAndCollectTaskGeoJsonBlock(flow, map)
    }
}
