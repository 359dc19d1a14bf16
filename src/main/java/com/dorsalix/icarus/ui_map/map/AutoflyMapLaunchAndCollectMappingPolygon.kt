package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.MappingPolygonAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

internal suspend inline fun AutoflyMap.launchAndCollectMappingPolygon(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<MappingPolygonAnnotationModel>
) {
    owner.repeatOnLifecycle(state = state) {
        // An upstream error ends this pass silently; the next lifecycle entry collects again.
        flow.catch {}.collect(object : FlowCollector<MappingPolygonAnnotationModel> {
            override suspend fun emit(value: MappingPolygonAnnotationModel) {
                // With no manager yet, the polygon is dropped, but later emissions still arrive.
                mappingAnnotationsManager?.updatePolygon(value)
            }
        })
    }
}
