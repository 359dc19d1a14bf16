/*
 * Collects the missions flow each time the owner reaches the given state, sending errors and
 * values to separate handlers.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class MissionsLifecycleCollection(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Unit>,
    private val view: MissionsView,
) {
    suspend fun collect() = owner.repeatOnLifecycle(state) {
        // The emitter receives the repeatOnLifecycle coroutine scope, which is cancelled whenever
        // the lifecycle falls below the state.
        flow.catch(MissionsErrorHandler()).collect(MissionsEmitter(this, view))
    }
}
