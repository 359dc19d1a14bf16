/*
 * Decides whether at least a week has passed since the last recorded cleanup. It stores the
 * Boolean in the shared Ref from a coroutine that run joins before returning.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NeedCleanOldLogsLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val cleaner: AutoflyFlightLogsCleaner,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        // Failures are swallowed by the empty handler; result stays untouched then.
        coroutineScope.launch(
            CoroutineExceptionHandler { _, _ ->
            },
        ) {
            // With no stored timestamp the default of 0 makes the elapsed time the whole epoch
            // value, so the answer is true.
            val lastCleanupTime = cleaner.dataStoreRepository.getLong("afl_last_cleanup_time") ?: 0L
            val currentTime = System.currentTimeMillis()
            // The value is 604,800,000 ms, and the final L makes the last multiplication Long.
            val weekInMillis = 7 * 24 * 60 * 60 * 1000L
            // A cleanup exactly 604,800,000 ms ago gives true, because the check uses >=.
            result.element = (currentTime - lastCleanupTime) >= weekInMillis
        }.join()
    }
}
