/*
 * Forwards only MissionFinished events to the downstream collector and drops every other event;
 * MissionFinishedFilterFlow wraps upstream collection with it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.FlowCollector

class MissionFinishedFilterCollector<T>(
    private val downstream: FlowCollector<AutoflyEvent>,
) : FlowCollector<AutoflyEvent> {
    override suspend fun emit(value: AutoflyEvent) {
        if (value is AutoflyEvent.MissionFinished) {
            downstream.emit(value)
        }
    }
}
