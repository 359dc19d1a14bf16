package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal fun AutoflyMapLaunchAndCollectAtlasRemovalsCollector(scope: CoroutineScope, map: AutoflyMap): FlowCollector<List<String>> {
    // If atlasAnnotationManager is null, the list is dropped without retry.
    return FlowCollector { it ->
        map.atlasAnnotationManager?.removeAtlasLayers(it)
    }
}
