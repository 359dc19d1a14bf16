/*
 * Passes an event to the wrapped collector only when it is a fetching-status change whose endpoint
 * is a Session; every other event is dropped.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.FetchingStatus

import kotlinx.coroutines.flow.FlowCollector

internal class InitListenersFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<AutoflyEvent> {
    override suspend fun emit(value: AutoflyEvent) {
        if (value is AutoflyEvent.FetchingStatusChange &&
            value.endpoint is FetchingStatus.Session
        ) {
            // The cast to T is unchecked, so T must be a type these events can stand in for
            // downstream.
            collector.emit(value as T)
        }
    }
}
