package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import kotlin.jvm.internal.Ref

/**
 * Body of the process, retrieves the records by flight time interval.
 *
 * Uses the start and end time of the [AutoflyFlightInfo] to retrieve the flight records
 * from the provided [AutoflyFlightDataProvider]; the result is null when either time is missing.
 */
internal class RecordsByFlightInfoBody(
    private val result: Ref.ObjectRef<Any?>,
    private val flightInfo: AutoflyFlightInfo,
    private val provider: AutoflyFlightDataProvider
) {
    /**
     * Unlike the log query, the interval is used exactly, without one-second padding. No query is
     * made when either time is missing.
     */
    suspend fun execute() {
        this.result.element =
            if (flightInfo.startTime == null || flightInfo.endTime == null)
                null
            else
                provider.getRecordsByTimeInterval(
                    flightInfo.startTime!!,
                    flightInfo.endTime!!
                )
    }
}
