// Stand-in for Mapbox Maps for Android's scale bar plugin (com.mapbox.maps.plugin.scalebar), not
// served here: its settings held as plain state.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.plugin.DistanceUnits
import com.mapbox.maps.plugin.MapPlugin

class ScaleBarPlugin : MapPlugin {
    var enabled = true
    var distanceUnits = DistanceUnits.METRIC
}
