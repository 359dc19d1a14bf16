/*
 * Coroutine exception handler that drops every exception it gets, with no logging, retry or state
 * change, so the failed coroutine ends silently.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ResetCameraControllerModeExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
  CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // no-op
  }
}
