/*
 * Maps a cloud config stream to Autofly screen UI states by collecting upstream through a
 * UiStateFlowCollector, which emits exactly one state per config.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStateFlow(private val upstream: Flow<CloudConfig>) : Flow<AutoflyScreenUIState> {
    override suspend fun collect(collector: FlowCollector<AutoflyScreenUIState>) {
        upstream.collect(UiStateFlowCollector(collector))
    }
}
