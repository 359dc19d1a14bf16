package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registered under CoroutineExceptionHandler.Key, so launch hands uncaught invalidation failures
 * here, where they are dropped.
 */
class InvalidateDbExceptionHandler(key: CoroutineExceptionHandler.Key)
  : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Failures are swallowed.
  }
}
