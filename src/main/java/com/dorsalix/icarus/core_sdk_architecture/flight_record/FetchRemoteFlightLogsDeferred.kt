/*
 * Fetches one remote flight history as a FlightPathHistoryWithRoute while holding a permit of a
 * shared Semaphore, so fetches that share it are limited in how many run at once. Each attempt
 * runs fetchFlightLogWithRetry in a supervised child coroutine that fills a Ref; a normal return
 * copies the Ref's element out, and a thrown exception goes to a handler that leaves the result
 * null.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.rest.FlightHistory
import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class FetchRemoteFlightLogsDeferred(
    private val semaphore: Semaphore,
    private val remoteLog: FlightHistory,
    private val flightLogs: List<FlightLogDTO>,
    private val provider: AutoflyFlightDataProvider,
    private val taskId: String,
    private val teamId: String?,
) {

    /**
     * With the value 1, the repeat block below runs exactly one attempt.
     */
    private val retryCount = 1

    /**
     * Execute the fetch operation with [retryCount] retries and return the remote logs.
     * Acquires and releases the semaphore to limit concurrent fetch operations.
     */
    suspend fun fetch(): FlightPathHistoryWithRoute? {
        var data: FlightPathHistoryWithRoute? = null
        fun retry(index: Int) {
            data = null
        }

        semaphore.withPermit {
            repeat(retryCount) { attempt ->
                supervisorScope {
                    // Inside supervisorScope, the child's failure goes to this handler rather than
                    // cancelling fetch, and the handler resets data to null.
                    val handler = CoroutineExceptionHandler { _, _ -> retry(attempt) }
                    launch(handler) {
                        val data_ = Ref.ObjectRef<FlightPathHistoryWithRoute?>()
                        fetchFlightLogWithRetry(data_, attempt, remoteLog, flightLogs, provider, taskId, teamId)
                        // Only reached when the call returns normally, so an exception leaves data
                        // null.
                        data = data_.element
                    }.join()
                }
            }
        }
        // Read after the permit is released; null when the attempt threw or the Ref held null.
        return data
    }

}
