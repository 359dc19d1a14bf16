/*
 * Mirrors a Boolean flow into the fragment's uiState.isActive, collecting only while the lifecycle
 * is at least the given state.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun LifecycleOwner.collectFlagWhileStarted(
    state: Lifecycle.State,
    flow: Flow<Boolean>,
    fragment: ScreenShareComposeFragment
) {
    repeatOnLifecycle(state) {
        // The empty catch drops upstream errors, so a failing flow ends collection until the state
        // is re-entered.
        flow.catch { }.collect {
            fragment.uiState = fragment.uiState.copy(isActive = it)
        }
    }
}
