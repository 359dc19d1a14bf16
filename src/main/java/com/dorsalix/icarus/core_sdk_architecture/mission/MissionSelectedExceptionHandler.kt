/*
 * A coroutine exception handler that does nothing. An uncaught failure in a coroutine whose
 * context carries it is dropped instead of reaching the global handler.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class MissionSelectedExceptionHandler(
  key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Exceptions are swallowed.
  }
}
