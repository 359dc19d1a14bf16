// Stand-in for Mapbox Maps for Android's attribution plugin (com.mapbox.maps.plugin.attribution),
// not served here: its setting held as plain state.
package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.plugin.MapPlugin

class AttributionPlugin : MapPlugin {
    var enabled = true
}
