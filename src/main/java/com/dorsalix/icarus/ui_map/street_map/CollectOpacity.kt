/*
 * Feeds opacity values into the street map, sending upstream failures to OpacityCatchHandler,
 * which drops them, and each value to OpacityCollector.
 */
package com.dorsalix.icarus.ui_map.street_map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class CollectOpacity(private val flow: Flow<Double>, private val map: AutoflyStreetMap) {
    suspend fun run(scope: CoroutineScope) {
        flow.catch { OpacityCatchHandler().handle(this, it) }.collect(OpacityCollector(scope, map))
    }
}
