package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that filters events for mission finished events.
 *
 * @param upstream The upstream [Flow] of events to collect from.
 */
class MissionFinishedFilterFlow(
    private val upstream: Flow<AutoflyEvent>,
) : Flow<AutoflyEvent> {
    /**
     * Each collect call collects upstream again through the filter, so the collector sees only
     * MissionFinished events, in upstream order.
     */
    override suspend fun collect(collector: FlowCollector<AutoflyEvent>) =
        upstream.collect(
            collector = MissionFinishedFilterCollector<AutoflyEvent>(
                downstream = collector,
            )
        )
}
