/*
 * Emits each state's autoSensingTargets downstream as the property returns it, with no conversion,
 * unlike the modes collector, which builds a List.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.FlowCollector

class AutoflyDroneViewModelTargetsFlowCollector<T>(private val collector: FlowCollector<List<AutoflyAutoSensingTarget>>) : FlowCollector<AutoflyIntelligentFlightState> {
  override suspend fun emit(`value`: AutoflyIntelligentFlightState) {
    collector.emit(value.autoSensingTargets)
  }
}
