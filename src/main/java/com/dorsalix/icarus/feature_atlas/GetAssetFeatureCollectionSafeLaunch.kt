/*
 * Launches the feature-collection load as a child coroutine whose handler ignores exceptions, then
 * joins it, so on return result holds the collection or keeps its earlier value.
 */
package com.dorsalix.icarus.feature_atlas

import com.mapbox.geojson.FeatureCollection
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.getAssetFeatureCollectionSafeLaunch(
    result: Ref.ObjectRef<FeatureCollection?>,
    manager: AtlasManager,
    atlasAssetDTOId: String
) = launch(GetAssetFeatureCollectionExceptionHandler(CoroutineExceptionHandler.Key)) {
    manager.getAssetFeatureCollectionLaunch(result, atlasAssetDTOId)
}.join()
