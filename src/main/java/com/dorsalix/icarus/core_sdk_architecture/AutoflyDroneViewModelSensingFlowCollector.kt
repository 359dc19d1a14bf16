/*
 * Forwards only the auto sensing flag of each state. Nothing is filtered, so repeated equal values
 * reach the collector.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.FlowCollector

class AutoflyDroneViewModelSensingFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<AutoflyIntelligentFlightState> {
  override suspend fun emit(`value`: AutoflyIntelligentFlightState) {
    collector.emit(value.isAutoSensingActive)
  }
}
