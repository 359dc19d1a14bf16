package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

/**
 * As a catch handler, this completes the Unit flow normally, emitting nothing further.
 */
private suspend fun FlowCollector<Unit>.autoflyMapDataManagerLimitsCheckCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
