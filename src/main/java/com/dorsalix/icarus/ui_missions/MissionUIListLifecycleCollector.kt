/*
 * Runs collection of mission lists into the view only while the owner's lifecycle is at least
 * minActiveState.
 */
package com.dorsalix.icarus.ui_missions

import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.Flow

class MissionUIListLifecycleCollector(private val owner:LifecycleOwner,
                                                 private val minActiveState: Lifecycle.State,
                                                 private val flow: Flow<List<MissionUIWrapper>>,
                                                 private val view:MissionsView) {
    suspend fun collect() {
        // Each entry into that state starts a new MissionUIListCollection, and dropping below it
        // cancels that collection; collect suspends until the owner is destroyed.
        owner.repeatOnLifecycle(minActiveState) {
            with(MissionUIListCollection(flow, view)) { collectLists() }
        }
    }
}
