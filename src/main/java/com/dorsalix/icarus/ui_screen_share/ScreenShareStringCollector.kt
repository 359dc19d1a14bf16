/*
 * Stores each string from a flow as the fragment's accessToken while the owner is at least
 * minActiveState, then has the fragment refresh its streaming state.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ScreenShareStringCollector(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<String>,
    private val fragment: ScreenShareComposeFragment
) {

    suspend fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            flow.catch { }
                .collect {
                    fragment.uiState = fragment.uiState.copy(accessToken = it)
                    // Runs after the assignment, so the refresh sees the new token.
                    fragment.refreshStreamingState()
                }
        }
    }

}
