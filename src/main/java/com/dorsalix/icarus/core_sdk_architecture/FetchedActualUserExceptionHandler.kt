/*
 * Coroutine exception handler that discards every exception it receives, so a failure handed to it
 * is neither logged nor rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class FetchedActualUserExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context : CoroutineContext, exception : Throwable) {
    /* no-op */
  }
}
