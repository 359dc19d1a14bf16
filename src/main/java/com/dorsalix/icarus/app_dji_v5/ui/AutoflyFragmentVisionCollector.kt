package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.flow.FlowCollector

/** Re-attaches the vision assist surface when enabled while tracking is active,
 *  then updates the views' visibility from the current UI state. */
internal class AutoflyFragmentVisionCollector(
    private val fragment: AutoflyFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Re-attach needs both an emitted true and tracking active.
        if (value && fragment.droneViewModel.conductorTrackingFlow.value) {
            val s = fragment.visionAssistSurface
            // Without a surface the attach is skipped, but visibility below still updates.
            if (s != null) fragment.videoManagerV5.putVisionAssistSurface(s.surface, s.width, s.height)
        }
        // Runs for every emission, true or false.
        fragment.updateViewsVisibility(fragment.uiViewModel.uiState)
    }
}
