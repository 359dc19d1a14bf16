/*
 * Writes flight records for a widened time range from the provider's database into the shared
 * result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref

class TimeIntervalRecordsLoader(
    private val result: Ref.ObjectRef<Any?>,
    private val provider: AutoflyFlightDataProvider,
    private val startTime: Long,
    private val safeDiffMs: Long,
    private val endTime: Long
) {
    // Queries the interval widened by safeDiffMs on both sides.
    suspend fun invoke() {
        // With startTime 1000, endTime 2000 and safeDiffMs 500, the query covers 500 to 2500; the
        // holder changes only if the call returns.
        result.element = provider.recordsDb.getFlightRecords(
            startTime - safeDiffMs,
            safeDiffMs + endTime
        )
    }
}
