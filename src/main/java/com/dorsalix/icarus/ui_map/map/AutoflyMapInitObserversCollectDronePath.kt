package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

internal fun AutoflyMap.initObserversCollectDronePath(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<DronePathAnnotationModel>
) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors are swallowed, ending collection quietly until the next lifecycle
            // restart. A null manager skips the path update.
            flow.catch { }.collect {
                dronePathAnnotationManager?.updatePath(it)
            }
        }
    }
}
