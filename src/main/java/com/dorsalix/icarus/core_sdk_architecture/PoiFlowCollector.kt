/*
 * Turns each Boolean into a POI mission event. True stores the start time and reports the
 * manager's circle radius and target speed; false reports elapsed seconds, the isRecent stop flag
 * and both lock flags, then clears both timestamps.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

class PoiFlowCollector(
    private val poiManager: AutoflyPOIManager,
    private val viewModel: AutoflyDroneViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Read once before branching, so each event uses the manager state current at this
        // emission.
        val state = poiManager.state
        if (value) {
            viewModel.poiStartedAt = System.currentTimeMillis()
            viewModel.eventsManager.provideEvent(
                AutoflyEvent.PoiMissionStarted(
                    "left_panel",
                    state.circleRadius,
                    state.targetSpeed
                )
            )
        } else {
            viewModel.eventsManager.provideEvent(
                AutoflyEvent.PoiMissionStopped(
                    viewModel.elapsedSecondsSince(viewModel.poiStartedAt),
                    viewModel.isRecent(viewModel.poiStopRequestedAt),
                    state.isSpeedLocked,
                    state.isPitchLocked
                )
            )
            viewModel.poiStartedAt = null
            viewModel.poiStopRequestedAt = null
        }
    }
}
