package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun AutoflyMapLaunchAndCollectAtlasAssets(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<List<String>>,
    map: AutoflyMap,
) {
    // Collection is cancelled below minActiveState and restarted from the flow's start on return.
    owner.repeatOnLifecycle(state = minActiveState) {
        AutoflyMapLaunchAndCollectAtlasAssetsBlock(flow, map)
    }
}
