/*
 * A coroutine exception handler, added to a coroutine context under the CoroutineExceptionHandler
 * key, that shows the file-uploading error toast on the held fragment for any uncaught exception.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class UploadFileExceptionHandler(
    private val fragment: BaseAutoflyFragment<*>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        fragment.showToast(R.string.error_uploading_megaphone_file)
    }
}
