/*
 * Runs InitUIObserversLaunch20Block over the flow for the fragment each time the owner's lifecycle
 * reaches the given state, and cancels it whenever the lifecycle falls below that state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class InitUIObserversLaunch20(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<*>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend fun invokeSuspend() {
        owner.repeatOnLifecycle(state, InitUIObserversLaunch20Block(flow, fragment))
    }
}
