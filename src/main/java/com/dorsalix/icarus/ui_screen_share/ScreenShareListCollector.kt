/*
 * Copies each string list from a flow into the fragment's ssvIds, collecting only while the owner
 * is at least minActiveState and starting anew on each re-entry.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ScreenShareListCollector(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<List<String>>,
    private val fragment: ScreenShareComposeFragment
) {

    suspend fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            flow.catch { }
                .collect {
                    // Each emission replaces the whole list, and copy keeps every other uiState
                    // field.
                    fragment.uiState = fragment.uiState.copy(ssvIds = it)
                }
        }
    }

}
