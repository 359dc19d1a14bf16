/*
 * Coroutine exception handler that ignores every exception it receives, leaving no log and no
 * state change behind.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class StopSyncExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
  CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // no-op
  }
}
