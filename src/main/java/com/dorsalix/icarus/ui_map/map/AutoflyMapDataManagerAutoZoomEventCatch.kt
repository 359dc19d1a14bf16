/*
 * Swallows a failure in an AutoZoomEvent flow, so no replacement event reaches the collector.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.AutoZoomEvent
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<AutoZoomEvent>.autoflyMapDataManagerAutoZoomEventCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
