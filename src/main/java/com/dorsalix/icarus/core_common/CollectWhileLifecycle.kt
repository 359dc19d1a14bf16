package com.dorsalix.icarus.core_common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects a [Flow] only while the given [LifecycleOwner] is at or above [minActiveState].
 *
 * Usage (in a UI layer):
 * ```kotlin
 * CollectWhileLifecycle(owner = viewLifecycleOwner,
 *     minActiveState = Lifecycle.State.STARTED,
 *     flow = someFlow) { value ->
 *     // handle value
 * }.run()
 * ```
 */
class CollectWhileLifecycle<T>(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<T>,
    private val action: suspend CoroutineScope.(T) -> Unit,
) {
    /**
     * Starts the collection loop; runs within [repeatOnLifecycle] scope,
     * automatically pausing/resuming as the lifecycle changes.
     */
    suspend fun run() {
        // Suspends until the owner is destroyed. The block is cancelled whenever the state drops
        // below minActiveState and restarts the flow from the beginning when it rises again. An
        // upstream error ends only the current round.
        owner.repeatOnLifecycle(minActiveState) {
            // Swallow all upstream exceptions
            flow
                .catch {}
                .collect { value -> this.action(value) }
        }
    }
}
