package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits nothing, so no further atlas layers are removed.
 */
internal suspend fun FlowCollector<List<String>>.AutoflyMapLaunchAndCollectAtlasRemovalsCatch(cause: Throwable) {
    // Errors from the upstream flow are ignored and collection simply ends.
}
