/*
 * Writes into a shared cell whether flight records exist since the stored take-off. The cell gets
 * false when any consistency check fails and null when the work throws. invoke joins its child
 * coroutine, so the cell is final once invoke returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_common.flightLogTimestamp

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HasRecordedPointsRetryBlock(private val result: Ref.ObjectRef<Boolean?>, private val attempt: Int, private val impl: AutoflyFlightRecordManagerImpl) {
    suspend fun CoroutineScope.invoke() {
        launch(
            CoroutineExceptionHandler { _, _ -> result.element = null }
        ) {
            // With no stored take-off time there is no flight to check, so the answer is false.
            val lastTakeOffTime =
                impl.dataStoreRepository.getLong("last_take_off_time")
                    ?: return@launch run { result.element = false }

            val now = System.currentTimeMillis()
            val file = impl.lastDJILog
            val fileTimestamp = file?.flightLogTimestamp()

            // The last DJI log must start within 10 seconds of the stored take-off time
            if (file == null || fileTimestamp == null) {
                result.element = false
                return@launch
            } else if (kotlin.math.abs(fileTimestamp - lastTakeOffTime) > 10000L) {
                result.element = false
                return@launch
            }

            val lastFlight = impl.dbLogsSummary.getLastFlightLog()
            // Without a summary entry this check is skipped; otherwise that entry's start must
            // also lie within 10 s of the log.
            if (lastFlight != null && kotlin.math.abs(fileTimestamp - lastFlight.flightStartTime) > 10000L) {
                result.element = false
                return@launch
            } else {
                // True only if records exist between the take-off time and the time read above.
                result.element = impl.dbRecords.getFlightRecords(lastTakeOffTime, now)
                    .isNotEmpty()
            }
        }.join()
    }
}
