/*
 * Wraps a downstream Unit collector so that each value the upstream emits is passed on as one
 * Unit.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.FlowCollector

class MissionEventMapCollector<T>(
  private val downstream: FlowCollector<Unit>,
) : FlowCollector<T> {
  // Maps every UI event to Unit.
  override suspend fun emit(value: T) {
    val eventData = value as UIEvent
    downstream.emit(Unit)
  }
}
