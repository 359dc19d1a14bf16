/*
 * Reads a flight log from a file path on a child coroutine and stores it in the caller's
 * reference, suspending until that coroutine completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.launchAflRead(
    result: Ref.ObjectRef<AutoflyFlightLog?>,
    autoflyProvider: AutoflyFlightDataProvider,
    logFilePath: String
) {
    // A failed read leaves the result empty instead of propagating the exception.
    launch(CoroutineExceptionHandler { _, _ -> result.element = null }) {
        // The reference is set only once readAFLFromFile returns, and join makes it visible to the
        // caller.
        result.element = autoflyProvider.aflWriter.readAFLFromFile(logFilePath)
    }.join()
}
