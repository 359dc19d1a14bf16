/*
 * Supplies the exception handler for the launch that loads a flight task by id. Its
 * handleException body is empty, so failures are neither logged nor rethrown here.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CachedTaskByIdExceptionHandler(key: CoroutineExceptionHandler.Key)
  : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Failures are swallowed; the caller receives null instead.
  }
}
