package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects [flow] while [owner] is at least in [minActiveState] and writes each value
 * into the fragment's UI state. Errors from the flow are ignored.
 */
suspend fun initObserversLaunchAndCollectUntypedStreaming(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<*>,
    fragment: ScreenShareComposeFragment
) {
    // Suspends until owner is destroyed. Collection starts each time owner reaches minActiveState
    // and is cancelled when it drops below it.
    owner.repeatOnLifecycle(minActiveState) {
        // catch handles only upstream errors. An exception thrown inside collect below still
        // propagates.
        flow.catch {
            // Errors are ignored
        }.collect {
            fragment.uiState = fragment.uiState.copy(
                isStreaming = (it as Boolean)
            )
        }
    }
}
