/*
 * Keeps an untyped flow's collection into the missions view tied to the owner's lifecycle.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * To start getting the events
 */
private suspend fun LifecycleOwner.MissionsViewLambda0FirstRepeat(
    state: Lifecycle.State,
    flow: Flow<*>,
    view: MissionsView
) {
    // Suspends until the owner is destroyed; below the state the block is cancelled, and it runs
    // again when the owner reaches the state.
    this.repeatOnLifecycle(state) {
        this.MissionsViewLambda0FirstCollect(flow, view)
    }
}
