/*
 * Streams drone path models into the street map: upstream errors go to DronePathCatchHandler,
 * whose empty body ends collection quietly, and each value goes to DronePathCollector.
 */
package com.dorsalix.icarus.ui_map.street_map

import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class CollectDronePath(private val flow: Flow<DronePathAnnotationModel>, private val map: AutoflyStreetMap) {
    suspend fun run(scope: CoroutineScope) {
        flow.catch { DronePathCatchHandler().handle(this, it) }.collect(DronePathCollector(scope, map))
    }
}
