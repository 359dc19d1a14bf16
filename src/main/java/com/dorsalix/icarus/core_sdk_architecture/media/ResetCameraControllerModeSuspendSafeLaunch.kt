package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Resets the media mode in a child job whose failures are ignored, then waits for it.
 */
internal class ResetCameraControllerModeSuspendSafeLaunch<T>(
  private val result: Ref.ObjectRef<Any?>,
  private val repository: AutoflyMediaRepository<T>,
) {

  /**
   * The companion CoroutineExceptionHandler is the key, so the handler fills the exception-handler
   * slot. join waits for the reset to finish.
   */
  suspend fun CoroutineScope.execute(): Unit = launch(ResetCameraControllerModeSuspendExceptionHandler(CoroutineExceptionHandler)) {
    ResetCameraControllerModeSuspendBody(result, repository).execute()
  }.join()
}
