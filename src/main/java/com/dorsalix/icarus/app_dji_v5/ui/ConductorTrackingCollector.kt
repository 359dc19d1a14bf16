/*
 * Reacts to each conductor-tracking Boolean by notifying the fragment's video manager, attaching
 * or detaching the vision-assist surface, then refreshing view visibility from the current UI
 * state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

internal class ConductorTrackingCollector(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val fragment: AutoflyFragment,
) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.videoManagerV5.handleConductorTrackingChangeEvent(value)
        val surfaceView = fragment.visionAssistSurface
        // With no vision-assist surface, only the change event and the visibility refresh run.
        if (surfaceView != null) {
            if (value) {
                fragment.videoManagerV5.putVisionAssistSurface(
                    surfaceView.surface,
                    surfaceView.width,
                    surfaceView.height,
                )
            } else {
                fragment.videoManagerV5.removeCameraStreamSurface(
                    surfaceView.surface,
                )
            }
        }
        fragment.updateViewsVisibility(fragment.uiViewModel.uiState)
    }
}
