/*
 * Defines a suspending contract that returns one flight record point, optionally for a given
 * action.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.point_provider

import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint

interface FlightPointProviderUseCase {

    /**
     * The action defaults to null, so callers can omit it.
     */
    suspend fun getPoint(action: Action? = null): FlightRecordPoint
}
