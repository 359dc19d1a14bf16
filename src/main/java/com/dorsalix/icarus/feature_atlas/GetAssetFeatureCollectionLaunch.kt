/*
 * Loads an asset's feature collection on the IO dispatcher and stores the outcome, possibly null,
 * in the shared reference that the caller reads after joining.
 */
package com.dorsalix.icarus.feature_atlas

import com.mapbox.geojson.FeatureCollection
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AtlasManager.getAssetFeatureCollectionLaunch(
    result: Ref.ObjectRef<FeatureCollection?>,
    atlasAssetDTOId: String
) {
    result.element = withContext(Dispatchers.IO) {
        getAssetFeatureCollectionOrNull(atlasAssetDTOId)
    }
}
