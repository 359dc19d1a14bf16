/*
 * Coroutine exception handler that shows the fragment's megaphone upload-failed toast for any
 * uncaught exception, without inspecting or rethrowing the exception.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

private class MegaphoneAudioSelectExceptionHandler(
  key: CoroutineExceptionHandler.Key,
  private val fragment: BaseAutoflyFragment<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // The message is the same whatever exception arrives.
    fragment.showToast(fragment.getString(R.string.megaphone_file_upload_failed))
  }
}
