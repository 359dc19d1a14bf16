/*
 * Adds the layer data for each listed atlas to the annotation manager, then clears the loading
 * flag.
 */
package com.dorsalix.icarus.ui_map.map

internal suspend fun AutoflyMap.loadAtlasAssets(atlasAssetIds: List<String>) {
    // Ids with no layer data are skipped, and nothing is added while the annotation manager is
    // null.
    atlasAssetIds.forEach { atlasId ->
        viewModel.mapDataManager.getAtlasLayerData(atlasId)
            ?.let { atlasAnnotationManager?.addAtlasData(it) }
    }
    viewModel.mapDataManager.isLoadingLayersToMap = false
}
