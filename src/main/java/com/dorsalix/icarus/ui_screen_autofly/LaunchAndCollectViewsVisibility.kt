/*
 * Refreshes an autofly fragment's view visibility whenever a Boolean flow emits, while the
 * lifecycle is at least minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun LifecycleOwner.launchAndCollectViewsVisibility(
    minActiveState: Lifecycle.State,
    flow: Flow<Boolean>,
    fragment : BaseAutoflyFragment<*>
) {
    repeatOnLifecycle(minActiveState) {
        flow.catch {
            // Errors from the flow are ignored.
        }.collect {
            // The emitted value is not used, so every emission, true or false, just triggers a
            // refresh.
            fragment.updateViewsVisibility()
        } }
}
