package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.MapNotBoundsMarkers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * catch only sees upstream errors, so collection ends quietly; exceptions thrown inside the
 * collector still propagate.
 */
internal suspend fun CoroutineScope.AutoflyMapNotBoundsMarkersBlock(flow: Flow<MapNotBoundsMarkers>,map: AutoflyMap) {
    // Errors from the flow are ignored
    flow.catch { }.collect(AutoflyMapNotBoundsMarkersCollector(this, map))
}
