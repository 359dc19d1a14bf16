/*
 * Pushes each user location from the flow to the map's single-marker annotation manager while the
 * owner's lifecycle is at least the given state, restarting collection each time it re-enters that
 * state.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.geojson.Point
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun AutoflyMap.launchAndCollectUserLocation(

    owner: LifecycleOwner,

    state: Lifecycle.State,

    flow: Flow<AutoflyLocationCoordinate2D?>,

    ) = owner.repeatOnLifecycle(state) {

    // Errors from the flow are swallowed
    flow.catch { exception -> }.collect { coordinate ->

        singleMarkersAnnotationManager?.updateUserPoint(coordinate?.let {

            // Mapbox points take longitude first; a null coordinate is passed on as a null point,
            // and nothing is updated while the annotation manager is null.
            Point.fromLngLat(it.longitude, it.latitude)

        })

    }

}
