/*
 * Drives StreamTypeVisibilityCollector from a StreamType flow while the owner's lifecycle is at
 * least the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.StreamType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun BaseAutoflyFragment<*>.observeStreamTypeVisibility(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<StreamType>,
    fragment: BaseAutoflyFragment<*>
) {
    // Leaving the state cancels this block and returning reruns it, so the flow is collected again
    // from the start with a new collector.
    owner.repeatOnLifecycle(state) {
        // Errors from the flow are swallowed
        flow.catch { }.collect(StreamTypeVisibilityCollector(this, fragment))
    }
}
