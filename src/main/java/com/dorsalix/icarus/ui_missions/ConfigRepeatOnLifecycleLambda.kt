/*
 * Ties config collection to the owner's lifecycle: whenever the owner reaches the given state a
 * fresh ConfigCollectLambda starts, and it is cancelled when the owner falls below it.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import kotlinx.coroutines.flow.Flow

class ConfigRepeatOnLifecycleLambda(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<LocalMissionConfig>,
    private val view: MissionsView,
) {
    suspend fun run() {
        // This suspends until the lifecycle is destroyed, and the block's scope is handed to the
        // collector.
        owner.repeatOnLifecycle(state) {
            ConfigCollectLambda(flow, view).run(this)
        }
    }
}
