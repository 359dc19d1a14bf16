/*
 * Turns each Boolean into a spotlight start or stop event, using timestamps kept on the view
 * model. True records the start time; false reports elapsed seconds and the isRecent stop flag,
 * then clears all three timestamps.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

class SpotlightFlowCollector(
    private val viewModel: AutoflyDroneViewModel,
    private val spotlightManager: AutoflySpotlightManager
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.spotlightStartedAt = System.currentTimeMillis()
            // A start is skipped when isRecent holds for spotlightStartReportedAt; the second
            // argument is "INDEX" only if a target is set.
            if (viewModel.isRecent(viewModel.spotlightStartReportedAt).not()) {
                viewModel.eventsManager.provideEvent(
                    AutoflyEvent.SpotlightMissionStarted(
                        "left_panel",
                        if (spotlightManager.state.target != null) {
                            "INDEX"
                        } else {
                            null
                        },
                        null,
                        null
                    )
                )
            }
            // Cleared on every true value, so the skip applies to one start only.
            viewModel.spotlightStartReportedAt = null
        } else {
            viewModel.eventsManager.provideEvent(
                AutoflyEvent.SpotlightMissionStopped(
                    viewModel.elapsedSecondsSince(viewModel.spotlightStartedAt),
                    viewModel.isRecent(viewModel.spotlightStopRequestedAt)
                )
            )
            viewModel.spotlightStartedAt = null
            viewModel.spotlightStopRequestedAt = null
            viewModel.spotlightStartReportedAt = null
        }
    }
}
