/*
 * Pushes aircraft positions and headings supplied by callers to the registered Mapbox location
 * consumers, posting each update on the main thread through a lazily created coroutine scope.
 * onStop hands the scope to cancelScope, drops it and clears the consumers. A later update builds
 * a new scope but reaches nobody until consumers register again.
 */
package com.dorsalix.icarus.ui_map.map

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer
import com.mapbox.maps.plugin.locationcomponent.LocationProvider
import com.dorsalix.icarus.core_common.cancelScope
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AutoflyAircraftLocationProvider : LocationProvider {

    private var mainCoroutineScope: CoroutineScope? = null
    /**
     * A copy-on-write set lets consumers register or unregister while an update is iterating, and
     * adding the same consumer twice keeps one entry.
     */
    private val locationConsumers = CopyOnWriteArraySet<LocationConsumer>()

    /**
     * Creates a scope with a fresh Job on Dispatchers.Main the first time it is needed after
     * construction or onStop.
     */
    private fun getMainCoroutineScope(): CoroutineScope? {
        if (mainCoroutineScope == null) {
            mainCoroutineScope = null
            mainCoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        }
        return mainCoroutineScope
    }

    override fun registerLocationConsumer(locationConsumer: LocationConsumer) {
        locationConsumers.add(locationConsumer)
    }

    override fun unRegisterLocationConsumer(locationConsumer: LocationConsumer) {
        locationConsumers.remove(locationConsumer)
    }

    fun updateLocation(point: Point) {
        // The empty handler discards errors, so a consumer that throws ends delivery of this
        // update to the consumers after it.
        getMainCoroutineScope()?.launch(CoroutineExceptionHandler { _, _ -> }) {
            locationConsumers.forEach { locationConsumer ->
                locationConsumer.onLocationUpdated(
                    arrayOf(point)
                ) {
                    // Each consumer animates to the new point over 50 milliseconds.
                    duration = 50L
                }
            }
        }
    }

    fun updateBearing(bearing: Double) {
        getMainCoroutineScope()?.launch(CoroutineExceptionHandler { _, _ -> }) {
            locationConsumers.forEach { locationConsumer ->
                locationConsumer.onBearingUpdated(
                    doubleArrayOf(bearing)
                ) {
                    duration = 50L
                }
            }
        }
    }

    fun onStop() {
        // If no scope exists yet, this call creates one first, so cancelScope always receives a
        // scope.
        getMainCoroutineScope().cancelScope()
        mainCoroutineScope = null
        locationConsumers.clear()
    }
}
