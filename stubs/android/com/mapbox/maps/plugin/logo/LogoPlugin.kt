// Stand-in for Mapbox Maps for Android's logo plugin (com.mapbox.maps.plugin.logo), not served here:
// its setting held as plain state.
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.plugin.MapPlugin

class LogoPlugin : MapPlugin {
    var enabled = true
}
