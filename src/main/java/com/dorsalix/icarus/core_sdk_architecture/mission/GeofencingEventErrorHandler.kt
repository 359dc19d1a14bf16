/*
 * Discards errors raised by a geofencing event flow; the collector gets no fallback event and the
 * exception is not rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.geo.GeofencingEvent

import kotlinx.coroutines.flow.FlowCollector

internal class GeofencingEventErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<GeofencingEvent>,
        e: Throwable
    ) { // do nothing
    }
}
