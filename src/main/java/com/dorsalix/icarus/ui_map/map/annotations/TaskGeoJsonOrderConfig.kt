package com.dorsalix.icarus.ui_map.map.annotations

/**
 * Config d'ordre des couches des zones (TaskGeoJson) : couche sous laquelle les placer.
 */
data class TaskGeoJsonOrderConfig(
    val layerBelow: String? = "WAYPOINT_MARKERS_LAYER_ID",
)
