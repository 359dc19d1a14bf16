/*
 * Collects a flow of any type into an AutoflyMapCollector11 for this map, starting again each time
 * the owner re-enters minActiveState.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend inline fun <T> AutoflyMap.collectFlow11(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<T>,
) {
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream exceptions are caught and dropped, which ends that run without error.
        flow
            .catch { }
            .collect(AutoflyMapCollector11(this, this@collectFlow11))
    }
}
