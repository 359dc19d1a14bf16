/*
 * Runs the atlas layer load as a child coroutine carrying its own exception handler, then joins
 * it, so when this returns normally the load has finished and the caller can read the layers from
 * result.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.launchAtlasLayerData(
    result: Ref.ObjectRef<List<AtlasLayerMapData>?>,
    mapDataManager: AutoflyMapDataManager,
    atlasAssetId: String,
) {
    val job =
        launch(
            AtlasLayerLaunchExceptionHandler(CoroutineExceptionHandler),
        ) {
            loadAtlasLayerData(
                result = result,
                mapDataManager = mapDataManager,
                atlasAssetId = atlasAssetId,
            )
        }
    job.join()
}
