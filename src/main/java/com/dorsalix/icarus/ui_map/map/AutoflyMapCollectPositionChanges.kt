package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun AutoflyMap.collectMapPositionChanges(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<Unit>
) {
    // Collection stops below minActiveState and starts again, from a fresh collection, on
    // re-entry.
    owner.repeatOnLifecycle(minActiveState) {
        AutoflyMapPositionChangeBlock(flow,this@collectMapPositionChanges)
    }
}
