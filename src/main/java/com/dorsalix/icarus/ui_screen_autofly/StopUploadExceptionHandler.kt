/*
 * A coroutine exception handler, added to a coroutine context under the CoroutineExceptionHandler
 * key, that answers any uncaught exception by showing the stop-uploading error toast on the held
 * fragment.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class StopUploadExceptionHandler(
    private val fragment: BaseAutoflyFragment<*>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        fragment.showToast(R.string.error_stop_uploading_megaphone_file)
    }
}
