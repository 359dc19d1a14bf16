/*
 * Applies each emitted opacity straight to the map through updateOpacity, making one call per
 * value with no filtering.
 */
package com.dorsalix.icarus.ui_map.street_map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class OpacityCollector(private val scope: CoroutineScope, private val map: AutoflyStreetMap) : FlowCollector<Double> {
    override suspend fun emit(value: Double) {
        map.updateOpacity(value)
    }
}
