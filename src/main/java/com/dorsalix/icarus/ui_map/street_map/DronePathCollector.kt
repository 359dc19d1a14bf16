/*
 * Pushes each emitted drone path to the map's path annotation manager; while that manager is null,
 * the value is dropped rather than queued.
 */
package com.dorsalix.icarus.ui_map.street_map

import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class DronePathCollector(private val scope: CoroutineScope, private val map: AutoflyStreetMap) : FlowCollector<DronePathAnnotationModel> {
    override suspend fun emit(value: DronePathAnnotationModel) {
        map.dronePathAnnotationManager?.updatePath(value)
    }
}
