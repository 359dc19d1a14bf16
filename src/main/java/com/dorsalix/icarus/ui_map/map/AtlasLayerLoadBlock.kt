/*
 * Fills the shared result holder with the atlas layers for one asset, running the loader on the IO
 * dispatcher and storing its value, null included, once it returns; if the loader throws, the
 * holder is not written.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAtlasLayerData(
    result: Ref.ObjectRef<List<AtlasLayerMapData>?>,
    mapDataManager: AutoflyMapDataManager,
    atlasAssetId: String,
) {
    result.element =
        withContext(Dispatchers.IO) {
            loadAtlasLayerMapData(
                mapDataManager = mapDataManager,
                atlasAssetId = atlasAssetId,
            )
        }
}
