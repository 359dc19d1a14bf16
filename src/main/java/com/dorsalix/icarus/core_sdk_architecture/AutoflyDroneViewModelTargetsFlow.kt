/*
 * Maps the intelligent flight state stream to its auto sensing target lists, with one emission per
 * state. Collection runs in the caller's coroutine, and upstream errors propagate to it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyAutoSensingTarget
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoflyDroneViewModelTargetsFlow(private val upstream: Flow<AutoflyIntelligentFlightState>) : Flow<List<AutoflyAutoSensingTarget>> {
  override suspend fun collect(collector: FlowCollector<List<AutoflyAutoSensingTarget>>) {
    upstream.collect(AutoflyDroneViewModelTargetsFlowCollector<Any?>(collector))
  }
}
