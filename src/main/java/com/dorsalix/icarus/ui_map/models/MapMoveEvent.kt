/*
 * Closed set of two singleton events, so a when over them can be exhaustive.
 */
package com.dorsalix.icarus.ui_map.models

sealed class MapMoveEvent {
    object AtlasZoomIn : MapMoveEvent()
    object DataPointsUpdate : MapMoveEvent()
}
