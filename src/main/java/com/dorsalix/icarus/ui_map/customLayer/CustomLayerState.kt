/*
 * Edit states of a custom layer: InEdit and DeleteConfirm carry the placed points, and Saved
 * carries the added atlas asset.
 */
package com.dorsalix.icarus.ui_map.customLayer

import com.mapbox.geojson.Point
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO

sealed class CustomLayerState {
    object NotInitialized: CustomLayerState()
    object Initialized: CustomLayerState()
    data class InEdit(val points: List<Point>): CustomLayerState()
    data class DeleteConfirm(val points: List<Point>): CustomLayerState()
    data class Saved(val layer: AtlasAssetDTO): CustomLayerState()
    object ErrorOnUpload: CustomLayerState()
}
