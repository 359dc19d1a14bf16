/*
 * Swallows a failure in a Boolean geofencing feature flow, emitting no default.
 */
package com.dorsalix.icarus.ui_map.map

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean>.autoflyMapDataManagerGeofencingFeatureCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
