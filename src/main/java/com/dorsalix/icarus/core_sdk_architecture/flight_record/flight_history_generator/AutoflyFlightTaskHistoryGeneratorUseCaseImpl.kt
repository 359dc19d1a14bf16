/*
 * Builds a route history for a flight task from its stored record frames, saves it, and reports
 * the outcome as an event. The work runs as one child coroutine inside a supervisorScope with a
 * no-op exception handler, so an exception thrown there ends only that job and is not rethrown,
 * and join waits for it to finish. A shared failure variable is overwritten at each early exit and
 * cleared only after the save. The event and the return value both read it once the job is done.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.flight_history_generator

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_database.use_case.FlightPathRouteHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import com.dorsalix.icarus.core_sdk_architecture.flight_record.filterLastRecords
import com.dorsalix.icarus.core_sdk_architecture.flight_record.toRouteHistory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class AutoflyFlightTaskHistoryGeneratorUseCaseImpl(
    private val recordsDB: FlightRecordFramesUseCase,
    private val pathHistoryDb: FlightPathRouteHistoryUseCase,
    private val eventsManager: AutoflyEventsManager,
    private val dataStoreRepository: DataStoreRepository
) : BaseManager(), AutoflyFlightTaskHistoryGeneratorUseCase {

    override suspend fun saveFlightPathRoute(taskId: String): Boolean{

        // Declared outside the supervisorScope so the launched job can write it and the code after
        // the scope can read the final reason.
        var failure: String? = FAILURE_EXCEPTION
        supervisorScope {
            /** Exception handler for the flight record job; an exception leaves the failure as FAILURE_EXCEPTION */
            val globalExceptionHandler = CoroutineExceptionHandler { _, _ -> }

            launch(globalExceptionHandler) {
                val frames = recordsDB.getFlightRecordsByTaskId(taskId).filterLastRecords()
                if(frames == null){
                    failure = FAILURE_NO_RECORDS
                    return@launch
                }
                val user = dataStoreRepository.cachedUser()
                val teamId = user?.activeTeamAndCompany?.teamId
                if(teamId == null){
                    failure = FAILURE_NO_TEAM
                    return@launch
                }
                val routeHistory: FlightPathRouteHistory? = frames.toRouteHistory(
                    flightPathId = taskId,
                    teamId = teamId
                )
                if(routeHistory == null){
                    failure = FAILURE_EMPTY_ROUTE
                    return@launch
                }
                pathHistoryDb.saveHistory(routeHistory)
                // Reached only after saveHistory returns, so a throw during the save keeps the
                // exception reason.
                failure = null
            }.join()

        }

        // Sent for every outcome, success or failure, only after join has let the job complete.
        eventsManager.provideEvent(
            AutoflyEvent.FlightPathRouteSaveEvent(
                isSuccess = failure == null,
                failureReason = failure
            )
        )

        return failure == null
    }

    /**
     * Reason codes passed as failureReason in the save event.
     */
    private companion object {
        const val FAILURE_NO_RECORDS = "no_records"
        const val FAILURE_EXCEPTION = "exception"
        const val FAILURE_NO_TEAM = "no_team_id"
        const val FAILURE_EMPTY_ROUTE = "empty_route"
    }

}
