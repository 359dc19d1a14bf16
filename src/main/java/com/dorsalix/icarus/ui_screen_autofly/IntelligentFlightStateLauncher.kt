/*
 * Collects intelligent flight state while the owner is at least in the given lifecycle state,
 * refreshing the spotlight overlay on each emission and then removing the overlay that does not
 * match the active mission mode.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class IntelligentFlightStateLauncher constructor(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AutoflyIntelligentFlightState>,
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend fun invokeSuspend() {
        // Suspends until the owner is destroyed, cancelling collection below the state and
        // restarting it on return.
        owner.repeatOnLifecycle(state) {
            // Upstream errors are dropped by catch, ending collection until the next restart.
            flow
                .catch { }
                .collect { state ->
                    fragment.updateSpotlightView()

                    // Only POI and SPOTLIGHT remove a view; any other mode leaves both overlays in
                    // place.
                    when (state.activeMode) {
                        AutoflyMissionType.POI ->
                            fragment.removeSpotlightView()

                        AutoflyMissionType.SPOTLIGHT ->
                            fragment.removePoiView()

                        else -> {
                            // Keep current behavior.
                        }
                    }
                }
        }
    }
}
