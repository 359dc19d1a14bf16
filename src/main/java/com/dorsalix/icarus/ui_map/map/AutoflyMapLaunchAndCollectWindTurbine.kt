/*
 * Feeds each wind turbine Point from the flow, null included, to the map's single-marker
 * annotation manager while the owner's lifecycle is at least the given state.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyMap.launchAndCollectWindTurbine(

    owner: LifecycleOwner,

    state: Lifecycle.State,

    flow: Flow<Point?>,

    ) = owner.repeatOnLifecycle(state) {

    // Errors from the flow are swallowed
    flow.catch { exception -> }.collect {

        // Skipped silently while the annotation manager is null.
        singleMarkersAnnotationManager?.updateWindTurbinePoint(it)

    }

}
