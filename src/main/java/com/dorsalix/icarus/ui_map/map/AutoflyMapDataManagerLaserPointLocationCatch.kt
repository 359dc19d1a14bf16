/*
 * Swallows a failure in a 3D laser point location flow, and the collector gets no coordinate after
 * the error.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<AutoflyLocationCoordinate3D>.autoflyMapDataManagerLaserPointLocationCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
