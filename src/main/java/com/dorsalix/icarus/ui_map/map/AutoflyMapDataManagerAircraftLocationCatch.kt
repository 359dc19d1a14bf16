/*
 * Swallows a failure in a 3D aircraft location flow. Its shape fits a Flow.catch action, and
 * nothing is emitted in place of the error.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<AutoflyLocationCoordinate3D>.autoflyMapDataManagerAircraftLocationCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
