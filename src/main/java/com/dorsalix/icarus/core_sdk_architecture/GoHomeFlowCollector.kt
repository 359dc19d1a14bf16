/*
 * On each Unit it receives, reports a GoHomeStarted event with the initiator from
 * consumeInitiator, then clears the app request.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

class GoHomeFlowCollector(
    private val viewModel: AutoflyDroneViewModel
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        viewModel.eventsManager.provideEvent(
            AutoflyEvent.GoHomeStarted(viewModel.consumeInitiator(viewModel.goHomeRequestedFromApp))
        )
        // Cleared after reporting so a later go-home passes null instead of reusing this request.
        viewModel.goHomeRequestedFromApp = null
    }
}
