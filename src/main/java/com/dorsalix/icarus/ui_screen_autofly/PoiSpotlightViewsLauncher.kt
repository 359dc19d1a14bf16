/*
 * Refreshes the fragment's poi and spotlight views on every intelligent flight state emission
 * while the owner's lifecycle is at least the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class PoiSpotlightViewsLauncher(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AutoflyIntelligentFlightState>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend fun invokeSuspend() {
        // Collection restarts each time the state is reached again, so a flow ended by an error
        // gets collected again then.
        owner.repeatOnLifecycle(state) {
            // Upstream errors are ignored; collection just ends.
            flow.catch { }
                .collect {
                    // The emitted value is ignored, and each emission only triggers both
                    // refreshes.
                    fragment.updatePoiView()
                    fragment.updateSpotlightView()
                }
        }
    }
}
