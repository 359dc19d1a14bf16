/*
 * Runs missionsViewInitMissionObservers10Block with the flow and view each time the owner's
 * lifecycle reaches state, cancelling it whenever the lifecycle falls below that state.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun missionsViewInitMissionObservers10(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    f: Flow<*>,
    view: MissionsView,
) {
    owner.repeatOnLifecycle(state) {
        missionsViewInitMissionObservers10Block(f, view)
    }
}
