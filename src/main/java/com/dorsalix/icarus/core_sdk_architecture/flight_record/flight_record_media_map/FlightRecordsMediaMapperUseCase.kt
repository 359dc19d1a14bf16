/*
 * Declares one suspending contract for mapping flight records to media, with a Boolean result.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_record_media_map

interface FlightRecordsMediaMapperUseCase {
    suspend fun mapFlightRecordsToMedia(from: Long?): Boolean
}
