package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Ref.ObjectRef carries the value out of the launched block; join() waits before the caller reads
 * it.
 */
internal suspend fun CoroutineScope.pauseMissionSuspendBody(
  result: Ref.ObjectRef<Any?>,
  manager: AutoflyBaseMissionsManager,
) {
  // The handler swallows failures; result keeps its previous value then.
  launch(CoroutineExceptionHandler { _, _ -> }) {
    result.element = manager.waypointManager.pauseMission()
  }.join()
}
