package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal fun AutoflyMapLaunchAndCollectAtlasAssetsCollector(scope: CoroutineScope, map: AutoflyMap): FlowCollector<List<String>> {
    // Called once per emitted list, in order, with the whole list.
    return FlowCollector { it ->
        map.loadAssets(it)
    }
}
