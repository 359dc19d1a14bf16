/*
 * Wraps a downstream collector. For every incoming state it emits the mission types that support
 * the INDEX target.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyTargetType
import kotlinx.coroutines.flow.FlowCollector

class AutoflyDroneViewModelModesFlowCollector<T>(private val collector: FlowCollector<List<AutoflyMissionType>>) : FlowCollector<AutoflyIntelligentFlightState> {
  override suspend fun emit(`value`: AutoflyIntelligentFlightState) {
    // asIterable().toList() turns whatever modesSupportingTarget returns into a List before
    // emitting it.
    collector.emit(value.modesSupportingTarget(AutoflyTargetType.INDEX).asIterable().toList())
  }
}
