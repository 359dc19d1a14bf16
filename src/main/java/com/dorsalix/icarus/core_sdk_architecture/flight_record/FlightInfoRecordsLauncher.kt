package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Output goes through the shared result Ref rather than a return value; read it only after invoke
 * returns, since join waits for the write.
 */
class FlightInfoRecordsLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int,
    private val flightInfo: AutoflyFlightInfo,
    private val provider: AutoflyFlightDataProvider
) {
    // Runs the load in a child job and waits for it; a failure leaves the result empty.
    suspend fun invoke(scope: CoroutineScope) = scope.launch(
        CoroutineExceptionHandler { context, exception ->
            result.element = null
        }
    ) {
        RecordsByFlightInfoBody(result, flightInfo, provider).execute()
    }.join()
}
