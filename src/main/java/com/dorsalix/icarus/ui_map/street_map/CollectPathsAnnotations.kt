/*
 * Feeds path annotation models from a flow into the map's annotation manager, collecting them only
 * while the owner is at least minActiveState.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.MappingPathsAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun AutoflyStreetMap.collectPathsAnnotations(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<MappingPathsAnnotationModel>
) {
    owner.repeatOnLifecycle(minActiveState) {
        // Errors from the upstream flow are swallowed.
        flow.catch { }.collect {
            // A value that arrives while mappingAnnotationsManager is null is skipped, not queued.
            mappingAnnotationsManager?.updatePaths(it)
        }
    }
}
