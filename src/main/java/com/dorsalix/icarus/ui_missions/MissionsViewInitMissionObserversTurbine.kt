/*
 * Ties turbine config collection to the owner's lifecycle, so the details view receives configs
 * only while the lifecycle is at least in the given state.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal fun MissionsView.observeTurbineConfig(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<TurbineInspectionConfig>
) = owner.lifecycleScope.launch {
    // repeatOnLifecycle suspends until the owner is destroyed, so the launched coroutine lives
    // until then.
    owner.repeatOnLifecycle(state) {
        collectTurbineConfig(flow, this@observeTurbineConfig)
    }
}
