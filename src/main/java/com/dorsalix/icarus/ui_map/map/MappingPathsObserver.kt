/*
 * Runs mapping path collection tied to a lifecycle, so path updates reach the map only while the
 * owner is at or above the given state.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.MappingPathsAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class MappingPathsObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<MappingPathsAnnotationModel>,
    private val map: AutoflyMap,
) {
    /**
     * Returns only once the owner is destroyed; each restart after dropping below the state
     * collects the flow again from the start.
     */
    suspend fun observe(): Unit =
        owner.repeatOnLifecycle(
            state = state,
            block = {
                flow
                    // Errors from the flow are ignored
                    .catch {  }
                    .collect(MappingPathsCollector(this, map))
            }
        )
}
