/*
 * Turns a flow of UI events into a flow of Unit. Each event becomes one Unit and carries no data.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MissionEventMapFlow(
  private val upstream: Flow<UIEvent>,
) : Flow<Unit> {
  override suspend fun collect(collector: FlowCollector<Unit>) {
    // Each call to collect collects upstream again through a new MissionEventMapCollector, so
    // every collector gets its own run of the upstream.
    this.upstream.collect(
      MissionEventMapCollector<UIEvent>(collector)
    )
  }
}
