package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class InitObserversLaunchDiscardingValues(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Any?>,
    private val view: AutoflyDrawerSliderView,
) : suspend (CoroutineScope) -> Unit {
    /**
     * repeatOnLifecycle restarts the collection each time the owner re-enters minActiveState, and
     * suspends until the owner is destroyed; scope goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Collects only while the owner is at least in minActiveState; errors end the collection silently.
        owner.repeatOnLifecycle(minActiveState) {
            flow.catch { }.collect { }
        }
    }
}
