/*
 * Declares one suspending contract for building an autofly flight log summary, which may be null;
 * `from` defaults to null.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_log_generator

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary

interface FlightLogGeneratorUseCase {
    suspend fun createFlightLog(from: Long? = null): AutoflyFlightLogSummary?
}
