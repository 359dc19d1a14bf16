package com.dorsalix.icarus.ui_map.map.annotations

/**
 * @property pathsLayerBelow layerId to layout Paths layers below.
 */
data class MappingAnnotationManagerConfig(
    val pathsLayerBelow: String? = "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID",
)
