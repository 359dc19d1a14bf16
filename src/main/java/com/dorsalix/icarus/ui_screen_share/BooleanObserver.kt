/*
 * Runs record-indicator collection only while the owner is at least in the given state, cancelling
 * it below that state and restarting it with a fresh collector on each return.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Observes lifecycle changes and repeatedly invokes observation process.
 */
internal object BooleanObserver {
    /**
     * Suspends until the owner is destroyed.
     */
    suspend fun observe(lifecycleOwner: LifecycleOwner, state: Lifecycle.State, flow: Flow<Boolean>, fragment: ScreenShareComposeFragment) {
        lifecycleOwner.repeatOnLifecycle(state) {
            // This is the per-run scope, cancelled whenever the owner drops below the state.
            BooleanCollection.collect(this, flow, fragment)
        }
    }
}
