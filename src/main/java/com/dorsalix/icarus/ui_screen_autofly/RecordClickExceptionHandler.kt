/*
 * A coroutine exception handler for recording actions: any uncaught exception shows the
 * start-recording or stop-recording error toast through the fragment, depending on
 * isStartRecording.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class RecordClickExceptionHandler(
    private val fragment: BaseAutoflyFragment<*>,
    private val isStartRecording: Boolean
) : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // Only the constructor flag picks the message; a handler built for starting always reports
        // a start error, whatever was thrown.
        fragment.showToast(
            if (isStartRecording) {
                R.string.error_starting_megaphone_record
            } else {
                R.string.error_stopping_megaphone_record
            }
        )
    }
}
