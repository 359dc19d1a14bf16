/*
 * Collects the sync UI state, caching each emission in latestSyncUiState before showing or hiding
 * the sync view by its visible flag, while upstream errors end collection silently.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_media.databinding.FragmentSessionsBinding
import com.dorsalix.icarus.ui_media.sync.SyncUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun MediaFragment.syncOverlaysLambdaCollect(flow: Flow<SyncUiState>, binding: FragmentSessionsBinding) {
    flow.catch {
        // Errors are ignored.
    }.collect { state: SyncUiState ->
        latestSyncUiState = state
        binding.syncView.visibleElseGone(state.visible)
    }
}
