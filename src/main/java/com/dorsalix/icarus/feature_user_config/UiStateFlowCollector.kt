/*
 * Converts each incoming cloud config into one screen UI state and forwards it downstream.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.rest.CloudConfig

import kotlinx.coroutines.flow.FlowCollector

class UiStateFlowCollector(private val downstream: FlowCollector<AutoflyScreenUIState>) :
    FlowCollector<CloudConfig> {
    override suspend fun emit(cloudConfig: CloudConfig) {
        // The plain let runs even when uiSettings is null, and that null is replaced by a default
        // AutoflyScreenUIState, so every config still emits a state.
        cloudConfig.uiSettings?.toUiState().let { uiState -> downstream.emit(uiState ?: AutoflyScreenUIState()) }
    }
}
