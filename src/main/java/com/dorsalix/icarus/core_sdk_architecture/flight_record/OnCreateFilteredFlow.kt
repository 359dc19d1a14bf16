/*
 * Wraps an AutoflyEvent flow and passes on only FlightPathRouteSaveEvent items, dropping every
 * other event type.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnCreateFilteredFlow(private val source: Flow<AutoflyEvent>) : Flow<AutoflyEvent> {
    override suspend fun collect(collector: FlowCollector<AutoflyEvent>) {
        source.collect {
            // Matching events go downstream in source order, inside the source's own collection.
            if (it is AutoflyEvent.FlightPathRouteSaveEvent) {
                collector.emit(it)
            }
        }
    }
}
