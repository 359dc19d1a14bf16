/*
 * Restarts collectDirectoriesA with this fragment each time owner reaches state, and cancels it
 * when the lifecycle falls below.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun MediaFragment.observeDirectoriesA(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<*>
) = owner.repeatOnLifecycle(state) {
    collectDirectoriesA(flow, this@observeDirectoriesA)
}
