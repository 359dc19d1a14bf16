/*
 * Restarts mission collection each time the owner reaches the given state and cancels it when the
 * owner drops below that state. The owner's lifecycle, not the caller, bounds the work.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.flow.Flow

class MissionRepeatOnLifecycleLambda(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Mission>,
    private val view: MissionsView,
) {
    suspend fun run() {
        // Suspends until the lifecycle is destroyed, so callers should launch run from a
        // coroutine.
        owner.repeatOnLifecycle(state) {
            MissionCollectLambda(flow, view).run(this)
        }
    }
}
