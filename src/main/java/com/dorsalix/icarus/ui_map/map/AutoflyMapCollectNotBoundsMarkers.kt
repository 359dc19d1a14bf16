package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.MapNotBoundsMarkers
import kotlinx.coroutines.flow.Flow

internal suspend fun AutoflyMap.collectNotBoundsMarkers(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<MapNotBoundsMarkers>
) {
    // Each restart collects the flow again from the beginning; the caller stays suspended until
    // the owner is destroyed.
    owner.repeatOnLifecycle(minActiveState) {
        AutoflyMapNotBoundsMarkersBlock(flow,this@collectNotBoundsMarkers)
    }
}
