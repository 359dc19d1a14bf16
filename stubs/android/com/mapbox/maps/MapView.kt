// Stand-in for Mapbox Maps for Android's MapView (com.mapbox.maps), not served here. The map
// renderer is not rebuilt: the view draws nothing, holds its MapboxMap (style, camera) and plugins
// as plain state, and turns a tap into the click listeners' callbacks (a held press into long-click).
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.maps.plugin.MapPlugin
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import com.mapbox.maps.plugin.compass.CompassPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.logo.LogoPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import kotlin.math.hypot

class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    @get:JvmName("mapboxMap")
    val mapboxMap: MapboxMap = MapboxMap(this)

    private val plugins: Map<String, MapPlugin> = mapOf(
        Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID to AttributionPlugin(),
        Plugin.MAPBOX_COMPASS_PLUGIN_ID to CompassPlugin(),
        Plugin.MAPBOX_GESTURES_PLUGIN_ID to GesturesPlugin(),
        Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID to LocationComponentPlugin(),
        Plugin.MAPBOX_LOGO_PLUGIN_ID to LogoPlugin(),
        Plugin.MAPBOX_SCALEBAR_PLUGIN_ID to ScaleBarPlugin(),
    )

    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L

    fun getMapboxMap(): MapboxMap = mapboxMap

    /** Null when no plugin of that id is installed. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getPlugin(id: String): T? = plugins[id] as? T

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.eventTime
            }
            MotionEvent.ACTION_UP -> if (hypot(event.x - downX, event.y - downY) < TAP_SLOP) {
                val point = mapboxMap.coordinateForPixel(ScreenCoordinate(event.x.toDouble(), event.y.toDouble()))
                val gestures = getPlugin<GesturesPlugin>(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!
                if (event.eventTime - downTime >= LONG_PRESS_MS) gestures.dispatchLongClick(point)
                else gestures.dispatchClick(point)
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private companion object {
        const val TAP_SLOP = 16f
        const val LONG_PRESS_MS = 500L
    }
}
