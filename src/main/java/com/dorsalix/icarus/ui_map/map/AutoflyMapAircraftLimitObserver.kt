package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.AircraftLimitAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun AutoflyMapObserver(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<AircraftLimitAnnotationModel>, map: AutoflyMap) {
    // Cancelled whenever owner falls below state; each restart re-collects the flow and builds a
    // new collector bound to that run.
    owner.repeatOnLifecycle(state) {
        flow
            // Errors from the flow are ignored.
            .catch { e -> }
            .collect(AutoflyMapAircraftLimitCollector(this, map))
    }
}
