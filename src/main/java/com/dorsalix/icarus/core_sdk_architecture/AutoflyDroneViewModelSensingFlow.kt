/*
 * Projects the intelligent flight state stream to a Boolean stream of whether auto sensing is
 * active, with one value for each upstream state.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoflyDroneViewModelSensingFlow(private val upstream: Flow<AutoflyIntelligentFlightState>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(AutoflyDroneViewModelSensingFlowCollector<Any?>(collector))
  }
}
