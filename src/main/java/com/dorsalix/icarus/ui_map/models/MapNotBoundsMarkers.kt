/*
 * Pairs two optional marker locations, home and drone, either of which may stay null.
 */
package com.dorsalix.icarus.ui_map.models

data class MapNotBoundsMarkers(
    val home: NotBoundsMarkerLocation? = null,
    val drone: NotBoundsMarkerLocation? = null
) {
}
