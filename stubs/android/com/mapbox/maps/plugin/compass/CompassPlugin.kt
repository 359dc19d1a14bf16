// Stand-in for Mapbox Maps for Android's compass plugin (com.mapbox.maps.plugin.compass), not served
// here: its settings held as plain state.
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.MapPlugin
import com.mapbox.maps.plugin.Plugin

class CompassSettings {
    var enabled = true
    var visibility = true
    var marginTop = 0
    var marginRight = 0
}

class CompassPlugin : MapPlugin {
    val settings = CompassSettings()

    var enabled: Boolean
        get() = settings.enabled
        set(value) { settings.enabled = value }

    fun updateSettings(block: CompassSettings.() -> Unit) = settings.block()
}

val MapView.compass: CompassPlugin
    get() = getPlugin<CompassPlugin>(Plugin.MAPBOX_COMPASS_PLUGIN_ID)!!
