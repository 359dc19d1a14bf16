/*
 * Swallows a failure in a Double heading flow without emitting a replacement value.
 */
package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Double>.autoflyMapDataManagerAircraftHeadingCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
