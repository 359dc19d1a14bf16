package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so the map keeps the last loaded assets.
 */
internal suspend fun FlowCollector<List<String>>.AutoflyMapLaunchAndCollectAtlasAssetsCatch(cause: Throwable) {
    // Errors from the upstream flow are ignored and collection simply ends.
}
