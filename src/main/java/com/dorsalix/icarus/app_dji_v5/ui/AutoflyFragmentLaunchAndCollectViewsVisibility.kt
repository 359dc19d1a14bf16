package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** Collects [flow] while [owner] is at least [minActiveState], ignoring errors,
 *  and updates the views' visibility from the current UI state on every emission. */
internal class AutoflyFragmentLaunchAndCollectViewsVisibility(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: AutoflyFragment,
) {
    suspend fun collect() {
        // Collection is cancelled below minActiveState and restarted above it, so updates only run
        // while the fragment is active.
        owner.repeatOnLifecycle(minActiveState) {
            // The Boolean itself is discarded; visibility comes from uiState as read at emission
            // time.
            flow.catch { }.collect { _ ->
                fragment.updateViewsVisibility(fragment.uiViewModel.uiState)
            }
        }
    }
}
