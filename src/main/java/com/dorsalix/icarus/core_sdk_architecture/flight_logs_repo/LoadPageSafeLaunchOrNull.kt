/*
 * Runs loadPageLauncher in a launched coroutine and joins it, so the caller suspends until the
 * page is written into result or the attempt has failed.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend inline fun CoroutineScope.loadPageSafeLaunchOrNull(
    result: Ref.ObjectRef<FlightLogPageData?>,
    repository: AutoflyFlightLogsRepository,
    pageToLoad: Int,
    ioScope: CoroutineScope
) {
    // Failures of the launched block are swallowed; the result is left untouched
    launch(CoroutineExceptionHandler { _, _ -> }) {
        // The cast lets the launcher write a non-null page into the nullable holder, and the
        // holder keeps its earlier value if the launcher throws.
        @Suppress("UNCHECKED_CAST")
        loadPageLauncher(
            result as Ref.ObjectRef<FlightLogPageData>,
            repository,
            pageToLoad,
            ioScope
        )
    }.join()
}
