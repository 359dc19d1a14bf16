/*
 * On each Unit it receives, reports a LandingStarted event with the initiator from
 * consumeInitiator, then clears the app request.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

class LandingFlowCollector(
    private val viewModel: AutoflyDroneViewModel
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        viewModel.eventsManager.provideEvent(
            AutoflyEvent.LandingStarted(viewModel.consumeInitiator(viewModel.landingRequestedFromApp))
        )
        // Cleared after reporting so a later landing passes null instead of reusing this request.
        viewModel.landingRequestedFromApp = null
    }
}
