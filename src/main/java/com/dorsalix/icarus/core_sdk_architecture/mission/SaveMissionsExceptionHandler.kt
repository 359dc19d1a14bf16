/*
 * Provides a coroutine exception handler element, built with the handler key passed in, that the
 * mission save launcher attaches to each of its launches.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows failures of the launched save/delete jobs.
internal class SaveMissionsExceptionHandler(
  key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

  override fun handleException(
    context: CoroutineContext,
    exception: Throwable,
  ) {
  }

}
