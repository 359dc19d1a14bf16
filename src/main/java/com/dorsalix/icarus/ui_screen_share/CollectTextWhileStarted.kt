/*
 * Mirrors a nullable String flow into the fragment's uiState.codeText while the lifecycle is at
 * least the given state; null becomes an empty string and upstream errors are dropped.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun LifecycleOwner.collectTextWhileStarted(
    state: Lifecycle.State,
    flow: Flow<String?>,
    fragment: ScreenShareComposeFragment
) {
    repeatOnLifecycle(state) {
        flow.catch { }.collect {
            fragment.uiState = fragment.uiState.copy(codeText = it.orEmpty())
        }
    }
}
