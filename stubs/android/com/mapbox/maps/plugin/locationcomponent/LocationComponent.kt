// Stand-in for Mapbox Maps for Android's location component plugin
// (com.mapbox.maps.plugin.locationcomponent), not served here. The puck is not drawn: the plugin
// consumes the positions and bearings its provider pushes, holds them, and runs the indicator
// listeners the code adds.
package com.mapbox.maps.plugin.locationcomponent

import android.animation.ValueAnimator
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.MapPlugin
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.PuckBearing
import java.util.concurrent.CopyOnWriteArrayList

interface LocationConsumer {
    fun onLocationUpdated(location: Array<Point>, options: (ValueAnimator.() -> Unit)? = null)
    fun onBearingUpdated(bearing: DoubleArray, options: (ValueAnimator.() -> Unit)? = null)
}

interface LocationProvider {
    fun registerLocationConsumer(locationConsumer: LocationConsumer)
    fun unRegisterLocationConsumer(locationConsumer: LocationConsumer)
}

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

fun interface OnIndicatorBearingChangedListener {
    fun onIndicatorBearingChanged(bearing: Double)
}

class LocationComponentSettings {
    var enabled = false
    var puckBearingEnabled = false
    var puckBearing = PuckBearing.HEADING
    var locationPuck: LocationPuck? = null
    var layerAbove: String? = null
        private set

    fun setLayerAbove(layerId: String?) {
        layerAbove = layerId
    }
}

class LocationComponentPlugin : MapPlugin {
    val settings = LocationComponentSettings()
    private var provider: LocationProvider? = null
    private val positionListeners = CopyOnWriteArrayList<OnIndicatorPositionChangedListener>()
    private val bearingListeners = CopyOnWriteArrayList<OnIndicatorBearingChangedListener>()

    /** The last position and bearing the provider pushed. */
    var puckPosition: Point? = null
        private set
    var puckBearing: Double? = null
        private set

    private val consumer = object : LocationConsumer {
        override fun onLocationUpdated(location: Array<Point>, options: (ValueAnimator.() -> Unit)?) {
            // Only the last point is kept, set at once and passed to each listener a single time,
            // with the animator options ignored; Mapbox's plugin instead animates the puck toward
            // that point and reports positions along the way.
            val point = location.lastOrNull() ?: return
            puckPosition = point
            positionListeners.forEach { it.onIndicatorPositionChanged(point) }
        }

        override fun onBearingUpdated(bearing: DoubleArray, options: (ValueAnimator.() -> Unit)?) {
            // Bearings work the same way: the last value is taken at once and the options are
            // ignored, unlike Mapbox's animated puck bearing.
            val value = bearing.lastOrNull() ?: return
            puckBearing = value
            bearingListeners.forEach { it.onIndicatorBearingChanged(value) }
        }
    }

    fun setLocationProvider(locationProvider: LocationProvider) {
        provider?.unRegisterLocationConsumer(consumer)
        provider = locationProvider
        locationProvider.registerLocationConsumer(consumer)
    }

    fun updateSettings(block: LocationComponentSettings.() -> Unit) = settings.block()

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) { positionListeners.add(listener) }
    fun removeOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) { positionListeners.remove(listener) }
    fun addOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) { bearingListeners.add(listener) }
    fun removeOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) { bearingListeners.remove(listener) }
}

val MapView.location: LocationComponentPlugin
    get() = getPlugin<LocationComponentPlugin>(Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID)!!
