/*
 * Resets the SDK media mode and stores the call's return value in the shared result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref

internal class ResetCameraControllerModeSuspendBody<T>(
  private val result: Ref.ObjectRef<Any?>,
  private val repository: AutoflyMediaRepository<T>,
) {

  suspend fun execute() {
    result.element = repository.sdkMediaManager.resetMediaMode()
  }
}
