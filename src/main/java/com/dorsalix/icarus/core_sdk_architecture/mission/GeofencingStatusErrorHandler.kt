/*
 * Discards errors raised by a geofencing status flow; no fallback status is emitted to the
 * collector and the exception goes no further.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus

import kotlinx.coroutines.flow.FlowCollector

internal class GeofencingStatusErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<GeofencingStatus>,
        e: Throwable
    ) { // do nothing
    }
}
