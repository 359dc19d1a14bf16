/*
 * Turns the intelligent flight state stream into lists of mission types that support the INDEX
 * target. Each collect call collects upstream again, and the per-value mapping happens in the
 * collector class.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoflyDroneViewModelModesFlow(private val upstream: Flow<AutoflyIntelligentFlightState>) : Flow<List<AutoflyMissionType>> {
  override suspend fun collect(collector: FlowCollector<List<AutoflyMissionType>>) {
    upstream.collect(AutoflyDroneViewModelModesFlowCollector<Any?>(collector))
  }
}
