/*
 * Coroutine exception handler that discards every uncaught exception reaching it, so a failing
 * coroutine it is installed in reports nothing.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The caller supplies the registration key.
 */
private class FullControlEnableExceptionHandler(
  key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Exceptions are ignored
  }
}
