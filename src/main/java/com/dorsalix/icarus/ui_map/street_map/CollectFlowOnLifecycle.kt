/*
 * Collects a flow only while the owner is at least minActiveState, passing each value to block.
 */
package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend inline fun <T, F : Flow<T>> AutoflyStreetMap.collectFlowOnLifecycle(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: F,
    crossinline block: suspend CoroutineScope.(T) -> Unit
) {
    // Collection is cancelled when the state drops below minActiveState and restarts from scratch
    // when it returns; this call suspends until the owner is destroyed.
    owner.repeatOnLifecycle(minActiveState) {
        // Errors from the upstream flow are swallowed.
        flow.catch { }.collect {
            block(it)
        }
    }
}
