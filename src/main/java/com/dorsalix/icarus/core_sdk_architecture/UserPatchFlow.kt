/*
 * Wraps an upstream flow and forwards only AutoflyEvent.UserPatch items to the collector, in
 * upstream order, dropping all other items.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPatchFlow(private val upstream : Flow<Any?>) : Flow<Any?> {
  override suspend fun collect(collector : FlowCollector<Any?>) =
    upstream.collect { if (it is AutoflyEvent.UserPatch) collector.emit(it) }
}
