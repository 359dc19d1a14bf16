/*
 * Declares a flight-record contract: two lifecycle observers, log creation, record start and stop,
 * delayed syncing, and a suspending task-stop callback that returns a Boolean.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import androidx.lifecycle.LifecycleEventObserver

interface AutoflyFlightRecordManager {
  val appLifecycleObserver: LifecycleEventObserver
  val autoflyScreenLifecycleObserver: LifecycleEventObserver
  fun createFlightLog(from: Long? = null)
  fun startRecord()
  fun stopRecord()
  fun stopSyncing()
  suspend fun onFlightTaskStopped(taskId: String): Boolean
  fun sync(delay: Long = 0L)
}
