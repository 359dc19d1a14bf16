package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.FeatureCollection

/**
 * One renderable atlas layer (ortho, points, or shapes) with its id.
 */
sealed class AtlasLayerMapData(open val id: String) {
    /**
     * Each subclass overrides id in its constructor, so the id takes part in data-class equality
     * and copy.
     */
    data class OrthoData(override val id: String, val url: String, val bounds: List<Double>) : AtlasLayerMapData(id)
    data class PointsData(override val id: String, val data: FeatureCollection, val iconId: String) : AtlasLayerMapData(id)
    data class ShapesData(override val id: String, val data: FeatureCollection) : AtlasLayerMapData(id)
}
