/*
 * Reads the cached content for an id as text and parses it with getAssetGeoJson, returning null if
 * anything throws.
 */
package com.dorsalix.icarus.feature_atlas

import com.mapbox.geojson.FeatureCollection

internal suspend fun AtlasManager.getAssetFeatureCollectionOrNull(atlasAssetDTOId: String): FeatureCollection? {
    return runCatching {
        getAssetGeoJson(getCachedContent(atlasAssetDTOId).readText())
    }.getOrNull()
}
