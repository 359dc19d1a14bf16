package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

internal fun AutoflyMap.initObserversCollectGimbalHeading(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<Pair<Point, Double>>
) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(minActiveState) {
            // Errors end collection silently until the lifecycle restarts. The pair's first value
            // is the point, the second the heading; a null manager drops both.
            flow.catch { }.collect {
                singleMarkersAnnotationManager?.updateGimbalHeading(it.first, it.second)
            }
        }
    }
}
