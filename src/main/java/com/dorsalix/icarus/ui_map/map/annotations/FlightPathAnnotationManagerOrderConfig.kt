package com.dorsalix.icarus.ui_map.map.annotations

/**
 * @property historyLayerBelow layerId to layout the History drawing layers below.
 * @property pointsLayerBelow layerId to layout the Points drawing layers below.
 */
data class FlightPathAnnotationManagerOrderConfig(
    val historyLayerBelow: String? = "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID",
    val pointsLayerBelow: String? = "MARKERS_LAYER_ID",
)
