/*
 * Swallows a failure in the Gcs location flow of 2D coordinates, emitting no fallback coordinate.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<AutoflyLocationCoordinate2D>.autoflyMapDataManagerGcsLocationCatch(cause: Throwable) {
    // Upstream errors are ignored.
}
