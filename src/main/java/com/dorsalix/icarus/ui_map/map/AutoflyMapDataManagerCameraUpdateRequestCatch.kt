/*
 * Swallows a failure in a CameraUpdateRequest flow without emitting any replacement request.
 */
package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<CameraUpdateRequest>.autoflyMapDataManagerCameraUpdateRequestCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
