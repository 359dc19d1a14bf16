/*
 * Removes the flight points recorded between a log summary's start and end times from the
 * cleaner's points database. The deleted count goes back to the caller through the shared Ref
 * holder. run joins the launched coroutine, so the caller can read result.element once run has
 * returned.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

class DeleteFlightPointsFromDbLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val cleaner: AutoflyFlightLogsCleaner,
    private val autoflyFlightLog: AutoflyFlightLogSummary,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        // Failures are swallowed by the empty handler; result stays untouched then.
        coroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
            },
        ) {
            // Both times come from the same summary, so each call targets exactly one flight's
            // span.
            val deletedCount = cleaner.pointsDb.deleteFlightRecords(
                autoflyFlightLog.flightStartTime,
                autoflyFlightLog.flightEndTime,
            )
            Timber.tag("AFLLogsCleaner")
                .d("deleteFlightPointsFromDb: deleted $deletedCount points for log ${autoflyFlightLog.logFileName}")
            // Writing to the Ref is the only way the count reaches the caller.
            result.element = deletedCount
        }.join()
    }
}
