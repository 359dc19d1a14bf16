// Stand-in for Mapbox Maps for Android's plugin basics (com.mapbox.maps.plugin), not served here:
// plugin ids, the plugin marker type, and the location puck and units settings held as plain values.
package com.mapbox.maps.plugin

import com.mapbox.maps.ImageHolder

interface MapPlugin

interface Plugin {
    companion object {
        const val MAPBOX_ATTRIBUTION_PLUGIN_ID = "MAPBOX_ATTRIBUTION_PLUGIN_ID"
        const val MAPBOX_COMPASS_PLUGIN_ID = "MAPBOX_COMPASS_PLUGIN_ID"
        const val MAPBOX_GESTURES_PLUGIN_ID = "MAPBOX_GESTURES_PLUGIN_ID"
        const val MAPBOX_LOCATION_COMPONENT_PLUGIN_ID = "MAPBOX_LOCATION_COMPONENT_PLUGIN_ID"
        const val MAPBOX_LOGO_PLUGIN_ID = "MAPBOX_LOGO_PLUGIN_ID"
        const val MAPBOX_SCALEBAR_PLUGIN_ID = "MAPBOX_SCALEBAR_PLUGIN_ID"
    }
}

enum class DistanceUnits { METRIC, IMPERIAL, NAUTICAL }

enum class PuckBearing { HEADING, COURSE }

sealed class LocationPuck

data class LocationPuck2D(
    val topImage: ImageHolder? = null,
    val bearingImage: ImageHolder? = null,
    val shadowImage: ImageHolder? = null,
    val opacity: Float = 1f,
) : LocationPuck()
