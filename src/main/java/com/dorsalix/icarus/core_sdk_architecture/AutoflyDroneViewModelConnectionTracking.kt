/*
 * Handles each Boolean connection reading. On connect it clears the RTK session flag, resets the
 * storage lens, records the connect time once and emits DroneConnected. On disconnect it clears
 * the flag, emits DroneDisconnected with the elapsed seconds if the prior reading was true, and
 * clears the time.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlin.jvm.internal.Ref

// Reports connect/disconnect events; a disconnect is only reported after a previously observed connection.
internal class AutoflyDroneViewModelConnectionTracking(
  private val lastObserved: Ref.ObjectRef<Boolean?>,
  private val viewModel: AutoflyDroneViewModel
) : suspend (Boolean) -> Unit {
  override suspend fun invoke(connected: Boolean) {
    val wasConnected: Boolean? = lastObserved.element
    // Updated before branching, so the next reading compares against this one.
    lastObserved.element = connected
    if (connected) {
      viewModel.rtkUsedThisSession = false
      viewModel.resetStorageLensToCurrentFeed("reconnect")
      if (viewModel.droneConnectedAt == null) {
        viewModel.droneConnectedAt = System.currentTimeMillis()
      }
      viewModel.eventsManager.provideEvent(
        AutoflyEvent.DroneConnected(viewModel.djiManager.droneName)
      )
    } else {
      viewModel.rtkUsedThisSession = false
      if (wasConnected == true) {
        viewModel.eventsManager.provideEvent(
          AutoflyEvent.DroneDisconnected(viewModel.elapsedSecondsSince(viewModel.droneConnectedAt))
        )
      }
      viewModel.droneConnectedAt = null
    }
  }
}
