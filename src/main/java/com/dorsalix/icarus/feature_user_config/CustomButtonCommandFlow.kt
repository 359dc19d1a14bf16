/*
 * Turns a stream of cloud configs into a stream of command names for one remote-controller button
 * event. It does this by passing each upstream value through a CustomButtonCommandFlowCollector.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomButtonCommandFlow(
    private val source: Flow<CloudConfig>,
    private val manager: UserConfigManager,
    private val event: AutoflyRCButtonEvent,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each call to collect starts a new collection of source with its own collector, so no
        // state is shared between collectors.
        source.collect(CustomButtonCommandFlowCollector(collector, manager, event))
    }
}
