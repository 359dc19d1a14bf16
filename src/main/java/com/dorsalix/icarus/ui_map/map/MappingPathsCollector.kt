/*
 * Forwards each emitted mapping paths model to the map's mapping annotations manager as a path
 * update.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.MappingPathsAnnotationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class MappingPathsCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<MappingPathsAnnotationModel> {

    override suspend fun emit(value: MappingPathsAnnotationModel) {
        // When the manager is null, nothing happens and that emission is lost.
        map.mappingAnnotationsManager?.updatePaths(value)
    }

}
