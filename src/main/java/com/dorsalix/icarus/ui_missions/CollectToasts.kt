package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects toast messages from [flow] while [owner]'s [Lifecycle] is at least at the given
 * [state] and shows each of them. Exceptions from the flow are ignored.
 * Used by the [MissionsView].
 */
internal suspend fun MissionsView.collectToasts(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<String>
) {
    // Re-entering state restarts collection, so a cold flow may replay toasts.
    owner.repeatOnLifecycle(state) {
        // catch covers only upstream errors, not failures thrown by showToast.
        flow.catch {}.collect { toastUtils.showToast(it) }
    }
}
