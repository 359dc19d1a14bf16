package com.dorsalix.icarus.ui_map.map.annotations

/**
 * Config d'ordre des couches des waypoints : couches sous lesquelles placer les points et la route.
 */
data class WaypointAnnotationManagerOrderConfig(
    val pointsLayerBelow: String? = null,
    val routeLayerBelow: String? = null,
)
