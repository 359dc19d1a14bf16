package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Collects the given streaming flow while the owner's lifecycle is at least [state].
 */
internal suspend fun StreamingObserverLaunch4(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<*>, fragment: BaseAutoflyFragment<*>) {
    // Suspends until the owner is destroyed; the block restarts each time the lifecycle reaches
    // state and is cancelled when it falls below.
    owner.repeatOnLifecycle(state, StreamingObserverBlock4(flow, fragment))
}
