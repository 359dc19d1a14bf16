package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun CoroutineScope.AutoflyMapLaunchAndCollectAtlasAssetsBlock(flow: Flow<List<String>>, map: AutoflyMap) {
    // catch covers only upstream failures; exceptions thrown by the collector still propagate.
    flow
            .catch { AutoflyMapLaunchAndCollectAtlasAssetsCatch(it) }
            .collect(AutoflyMapLaunchAndCollectAtlasAssetsCollector(this, map))
}
