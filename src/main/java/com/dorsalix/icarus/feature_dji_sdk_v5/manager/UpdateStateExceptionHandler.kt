/*
 * Supplies a coroutine exception handler, registered under the key given to the constructor, whose
 * handleException ignores every exception passed to it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class UpdateStateExceptionHandler constructor(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // no-op
  }
}
