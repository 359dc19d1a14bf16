/*
 * Wraps an upstream event flow so that each collection runs the upstream through the Session
 * fetching-status filter before events reach the caller's collector.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InitListenersFilterFlow(
    private val upstream: Flow<AutoflyEvent>
) : Flow<AutoflyEvent> {
    override suspend fun collect(collector: FlowCollector<AutoflyEvent>) {
        // The upstream is collected anew on every collect call, so a cold upstream restarts each
        // time.
        upstream.collect(InitListenersFilterCollector(collector))
    }
}
