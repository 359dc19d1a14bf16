/*
 * Runs MissionStatus collection into the view only while the owner's lifecycle is at least
 * minActiveState.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.MissionStatus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.Flow

class MissionStatusLifecycleCollector(private val owner:LifecycleOwner,
                                                 private val minActiveState: Lifecycle.State,
                                                 private val flow: Flow<MissionStatus>,
                                                 private val view:MissionsView) {
    suspend fun collect() {
        // Each time the state is reached, a fresh collection starts, and falling below the state
        // cancels it; this call suspends until the owner is destroyed.
        owner.repeatOnLifecycle(minActiveState) {
            with(MissionStatusCollection(flow, view)) { collectStatuses() }
        }
    }
}
