/*
 * Converts each incoming cloud config into one command name for the fixed button event and
 * forwards it downstream, holding no state between values.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.FlowCollector

internal class CustomButtonCommandFlowCollector(
    private val downstream: FlowCollector<String>,
    private val manager: UserConfigManager,
    private val event: AutoflyRCButtonEvent,
) : FlowCollector<CloudConfig> {
    override suspend fun emit(value: CloudConfig) {
        val commandConfig =
            with(manager) { value.buttonsConfig.getCommandForLastUsedDrone(event) }
        // Only commandName is forwarded, so one config always yields exactly one emitted string.
        downstream.emit(commandConfig.commandName)
    }
}
