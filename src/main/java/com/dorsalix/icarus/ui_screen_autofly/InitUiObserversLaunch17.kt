/*
 * Collects the given flow through InitUiObserversCollect17 only while owner is at least in
 * minActiveState, and starts a fresh collector each time that state is reached again.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal class InitUiObserversLaunch17(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Any?>,
    private val baseFragment: BaseAutoflyFragment<*>
) {

    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            InitUiObserversCollect17(flow, baseFragment).run()
        }
    }
}
