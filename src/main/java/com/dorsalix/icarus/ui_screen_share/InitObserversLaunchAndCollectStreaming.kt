package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects the boolean [flow] while [owner] is at least in [minActiveState] and stores
 * each value as the streaming flag of the fragment's UI state. Errors from the flow are ignored.
 */
suspend fun initObserversLaunchAndCollectStreaming(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<Boolean>,
    fragment: ScreenShareComposeFragment
) {
    // Runs until owner is destroyed, so call it from its own launched coroutine; the flow is
    // re-collected from the start on every re-entry.
    owner.repeatOnLifecycle(minActiveState) {
        // An upstream error ends this collection quietly. isStreaming keeps its last value until
        // the lifecycle re-enters minActiveState.
        flow.catch {
            // Errors are ignored
        }.collect {
            // Update streaming status in UI state
            fragment.uiState = fragment.uiState.copy(
                isStreaming = it
            )
        }
    }
}
