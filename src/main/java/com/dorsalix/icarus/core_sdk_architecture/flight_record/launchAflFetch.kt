package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Writes the outcome into result rather than returning it; join() suspends the caller until the
 * child coroutine finishes.
 */
internal suspend inline fun CoroutineScope.launchAflFetch(
    result: Ref.ObjectRef<String?>,
    autoflyProvider: AutoflyFlightDataProvider,
    logName: String,
    s3Path: String
) {
    // A failed fetch leaves the result empty instead of propagating the exception.
    launch(CoroutineExceptionHandler { _, _ -> result.element = null }) {
        result.element = autoflyProvider.aflFetcher.fetchAFLFile(logName, s3Path)
    }.join()
}
