package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The launched block writes into result; join() suspends until resumeMission returns or fails.
 */
internal suspend fun CoroutineScope.resumeMissionSuspendBody(
  result: Ref.ObjectRef<Any?>,
  manager: AutoflyBaseMissionsManager,
) {
  // The handler swallows failures; result keeps its previous value then.
  launch(CoroutineExceptionHandler { _, _ -> }) {
    result.element = manager.waypointManager.resumeMission()
  }.join()
}
