package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.TaskMaxDistanceModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun AutoflyMapObserver(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<TaskMaxDistanceModel>, map: AutoflyMap) {
    // Collection stops when owner drops below state and restarts on re-entry with a new collector.
    owner.repeatOnLifecycle(state) {
        flow
            // Errors from the flow are ignored.
            .catch { e -> }
            .collect(AutoflyMapTaskMaxDistanceCollector(this, map))
    }
}
