/*
 * Builds the map layers for one atlas asset: an ortho image layer with its bounding box, or else
 * point and shape layers split from the asset's feature collection. Null means the asset, its
 * bounds or its features are missing, or nothing drawable was found.
 */
package com.dorsalix.icarus.ui_map.map

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import com.dorsalix.icarus.ui_map.utils.points

internal suspend fun loadAtlasLayerMapData(
    mapDataManager: AutoflyMapDataManager,
    atlasAssetId: String,
): List<AtlasLayerMapData>? {
    // ortho mosaic asset
    val atlasAsset = mapDataManager.atlasManager.getAssetById(atlasAssetId, false) ?: return null

    if (atlasAsset.isValidOrthoAsset()) {
        val bounds = atlasAsset.bounds ?: return null
        // The bounds list is ordered west, south, east, north (min longitude, min latitude, max
        // longitude, max latitude), and an ortho asset always yields exactly one entry.
        return listOf(
            AtlasLayerMapData.OrthoData(
                atlasAsset.id,
                mapDataManager.atlasManager.getOrthoAssetUrl(atlasAsset),
                listOf(
                    bounds.longitudeWest,
                    bounds.latitudeSouth,
                    bounds.longitudeEast,
                    bounds.latitudeNorth,
                ),
            ),
        )
    }

    // manual atlas point & shapes asset
    val featureCollection =
        mapDataManager.atlasManager.getAssetFeatureCollection(atlasAssetId) ?: return null

    val outPoints = mutableListOf<Feature>()
    val outShapes = mutableListOf<Feature>()
    featureCollection.features()?.forEach {
        // Other geometry types and features without a geometry are dropped.
        when (it.geometry()?.type()) {
            "Point" -> outPoints.add(it)
            "LineString",
            "Polygon" -> outShapes.add(it)
        }
    }

    // This runs even when no points were found, so the selected flight task then receives points
    // derived from an empty list.
    if (mapDataManager.currentFlightTaskAssetIdSelected == atlasAssetId) {
        val atlasLayerPoints = outPoints.points()
        mapDataManager.updateFlightTaskContextAssetPoints(atlasLayerPoints)
    }

    val pointsData =
        if (outPoints.isNotEmpty()) {
            AtlasLayerMapData.PointsData(
                atlasAsset.id,
                FeatureCollection.fromFeatures(outPoints),
                mapDataManager.currentCustomLayerMarkerId,
            )
        } else {
            null
        }

    val shapesData =
        if (outShapes.isNotEmpty()) {
            AtlasLayerMapData.ShapesData(
                atlasAsset.id,
                FeatureCollection.fromFeatures(outShapes),
            )
        } else {
            null
        }

    // For example, three points and no shapes give a one-entry list, while no points and no shapes
    // return null rather than an empty list.
    val result = listOfNotNull(pointsData, shapesData)
    if (result.isEmpty()) {
        return null
    }
    return result
}
