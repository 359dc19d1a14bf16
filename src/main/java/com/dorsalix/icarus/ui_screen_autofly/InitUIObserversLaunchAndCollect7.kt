/*
 * Each time the owner reaches minActiveState, builds a fresh InitUIObserversLaunchAndCollect7Block
 * and runs it in the lifecycle-bound scope, which is cancelled when the owner drops below that
 * state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class InitUIObserversLaunchAndCollect7(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<*>,
    private val fragment: BaseAutoflyFragment<*>
) {
    /**
     * Suspends until the owner is destroyed.
     */
    suspend operator fun invoke() {
        owner.repeatOnLifecycle(minActiveState) { InitUIObserversLaunchAndCollect7Block(flow, fragment).invoke(this) }
    }
}
