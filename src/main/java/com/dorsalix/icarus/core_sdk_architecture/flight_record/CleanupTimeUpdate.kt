/*
 * Records the current wall-clock time in milliseconds as the last cleanup time in the cleaner's
 * data store, launching the write in the caller's scope and suspending until it completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CleanupTimeUpdate(private val cleaner: AutoflyFlightLogsCleaner) {
  suspend operator fun invoke(scope: CoroutineScope) {

    val job = scope.launch(
      CoroutineExceptionHandler { _, _ ->
        // Failures while storing the cleanup time are ignored
      }) {
      cleaner.dataStoreRepository.setLong("afl_last_cleanup_time", System.currentTimeMillis())
    }
    job.join()

  }

}
