/*
 * Declares a use case that saves a task's flight path route and reports success.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_history_generator

interface AutoflyFlightTaskHistoryGeneratorUseCase {
    suspend fun saveFlightPathRoute(
        taskId: String
    ): Boolean
}
