/*
 * Pushes each emitted turbine inspection config into the fragment while the owner's lifecycle is
 * at or above the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class TurbineConfigObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<TurbineInspectionConfig>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend fun observe() {
        // Collection is cancelled when the lifecycle drops below state and starts again on return;
        // observe() suspends until the owner is destroyed.
        owner.repeatOnLifecycle(state) {
            // upstream errors are swallowed
            flow.catch { }
                .collect { config ->
                    fragment.updateTurbineConfig(config)
                }
        }
    }
}
