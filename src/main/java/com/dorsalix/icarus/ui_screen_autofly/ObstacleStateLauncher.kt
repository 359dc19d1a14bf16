/*
 * Passes each obstacle state from the flow to the fragment's telemetry view compass while the
 * owner's lifecycle is at least the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ObstacleStateLauncher(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AutoflyObstacleState>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend fun invokeSuspend() {
        // Suspends until the owner is destroyed, and collection restarts on each re-entry, so a
        // flow ended by an error is collected again later; a null telemetryView skips the update.
        owner.repeatOnLifecycle(state) {
            // Upstream errors are ignored; collection just ends.
            flow.catch { }
                .collect { obstacleState ->
                    fragment.telemetryView?.setCompassObstacleState(obstacleState)
                }
        }
    }
}
