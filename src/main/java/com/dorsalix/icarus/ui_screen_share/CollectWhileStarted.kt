/*
 * Runs collectIntoFragment on the flow each time the lifecycle reaches the given state, cancelling
 * it whenever the state is left.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun <T> LifecycleOwner.collectWhileStarted(
    state: Lifecycle.State,
    flow: Flow<T>,
    fragment: ScreenShareComposeFragment
) {
    repeatOnLifecycle(state) {
        collectIntoFragment(flow, fragment)
    }
}
