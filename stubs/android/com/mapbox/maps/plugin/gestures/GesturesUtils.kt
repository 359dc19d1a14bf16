// Stand-in for Mapbox Maps for Android's gestures plugin (com.mapbox.maps.plugin.gestures), not
// served here. The plugin holds its settings and the listeners the code adds; the stand-in MapView
// runs the click and long-click listeners on a tap (the map itself does not pan on touch).
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.MapPlugin
import com.mapbox.maps.plugin.Plugin
import java.util.concurrent.CopyOnWriteArrayList

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

class GesturesPlugin : MapPlugin {
    var rotateEnabled = true
    var pinchToZoomEnabled = true
    var scrollEnabled = true
    var simultaneousRotateAndPinchToZoomEnabled = true
    var pitchEnabled = true
    var doubleTapToZoomInEnabled = true
    var quickZoomEnabled = true
    var pinchToZoomDecelerationEnabled = true
    var rotateDecelerationEnabled = true
    var increasePinchToZoomThresholdWhenRotating = true
    var pinchScrollEnabled = true

    internal val clickListeners = CopyOnWriteArrayList<OnMapClickListener>()
    internal val longClickListeners = CopyOnWriteArrayList<OnMapLongClickListener>()
    internal val moveListeners = CopyOnWriteArrayList<OnMoveListener>()

    /** Runs the click listeners, latest first, until one consumes the click. */
    internal fun dispatchClick(point: Point): Boolean = clickListeners.reversed().any { it.onMapClick(point) }

    internal fun dispatchLongClick(point: Point): Boolean = longClickListeners.reversed().any { it.onMapLongClick(point) }
}

object GesturesUtils {
    @JvmStatic
    fun getGestures(mapView: MapView): GesturesPlugin = mapView.gestures
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin<GesturesPlugin>(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) { mapView.gestures.clickListeners.add(listener) }
fun MapboxMap.removeOnMapClickListener(listener: OnMapClickListener) { mapView.gestures.clickListeners.remove(listener) }
fun MapboxMap.addOnMapLongClickListener(listener: OnMapLongClickListener) { mapView.gestures.longClickListeners.add(listener) }
fun MapboxMap.removeOnMapLongClickListener(listener: OnMapLongClickListener) { mapView.gestures.longClickListeners.remove(listener) }
fun MapboxMap.addOnMoveListener(listener: OnMoveListener) { mapView.gestures.moveListeners.add(listener) }
fun MapboxMap.removeOnMoveListener(listener: OnMoveListener) { mapView.gestures.moveListeners.remove(listener) }
