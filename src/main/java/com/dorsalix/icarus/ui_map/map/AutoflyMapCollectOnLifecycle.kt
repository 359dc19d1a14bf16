package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Runs [block] for [flow] each time [owner] reaches at least [minActiveState].
 */
internal suspend inline fun <T> AutoflyMap.collectOnLifecycle(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<T>,
    crossinline block: suspend CoroutineScope.(flow: Flow<T>, map: AutoflyMap) -> Unit
) {
    // Cancels the block whenever the owner drops below minActiveState and restarts it on re-entry;
    // suspends until the owner is destroyed.
    owner.repeatOnLifecycle(minActiveState) {
        block(flow, this@collectOnLifecycle)
    }
}
