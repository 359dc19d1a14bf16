package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.FlightPanelState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Ignore error and emit nothing
 */
private suspend fun FlowCollector<FlightPanelState>.ignoreFlightPanelStateFlowError(error: Throwable) = Unit
