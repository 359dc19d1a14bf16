/*
 * Runs collectDeselectFolders while owner is at least state, and starts it again whenever the
 * lifecycle re-enters state.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun MediaFragment.observeDeselectFolders(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<Boolean>
) {
    owner.repeatOnLifecycle(state) {
        collectDeselectFolders(this, flow)
    }
}
