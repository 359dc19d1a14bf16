package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects a [flow] while [owner]'s [Lifecycle] is at least at the given [state].
 * Exceptions from the flow are ignored.
 * Used by [MissionsView].
 */
internal suspend fun <T> MissionsView.collectFlowWhenActive(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<T>
) {
    // Suspends until owner is destroyed; each return to state restarts collection from scratch.
    owner.repeatOnLifecycle(state) {
        // Values are discarded, so only the flow's upstream side effects matter.
        flow.catch {}.collect {}
    }
}
