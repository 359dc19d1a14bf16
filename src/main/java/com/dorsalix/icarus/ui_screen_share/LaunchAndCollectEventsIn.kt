/*
 * Forwards each value of a flow to the fragment's onEvent while the lifecycle is at least
 * minActiveState.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun LifecycleOwner.launchAndCollectEventsIn(
        minActiveState: Lifecycle.State,
        flow: Flow<*>,
        fragment: ScreenShareComposeFragment
) = repeatOnLifecycle(minActiveState) {
        // Falling below that state cancels this collection, and re-entering it starts collecting
        // again.
        flow.collect {
                fragment.onEvent(it)
        }
}
