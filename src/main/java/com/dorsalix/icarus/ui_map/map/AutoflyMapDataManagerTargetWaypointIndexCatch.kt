/*
 * Swallows a failure in an Int target waypoint index flow, emitting no index.
 */
package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Int>.autoflyMapDataManagerTargetWaypointIndexCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
