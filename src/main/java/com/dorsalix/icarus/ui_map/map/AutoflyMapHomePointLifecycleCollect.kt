package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.HomePointModel
import kotlinx.coroutines.flow.Flow

/**
 * Lifecycle aware stream trigger for AutoflyMapHomePoint.
 *
 * Collection restarts each time the owner reaches the given state.
 */
internal class AutoflyMapHomePointLifecycleCollect(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<HomePointModel>,
    private val map: AutoflyMap
) {
    /**
     * Suspends until the owner is destroyed, cancelling collection below the given state.
     */
    suspend operator fun invoke() =
        owner.repeatOnLifecycle(state) {
            // If the flow ends, nothing collects until the owner re-enters the state.
            AutoflyMapHomePointCollect(flow, map).invoke(this)
        }
}
