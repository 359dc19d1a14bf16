/*
 * A coroutine exception handler that catches any uncaught exception and shows either the
 * start-playback or the stop-playback error toast, chosen by isStartPlay, which is fixed at
 * construction.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class PlayStopClickExceptionHandler(
    private val fragment: BaseAutoflyFragment<*>,
    private val isStartPlay: Boolean
) : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // The flag must match the action the coroutine performs, because the exception itself is
        // never inspected.
        fragment.showToast(
            if (isStartPlay) {
                R.string.error_starting_megaphone
            } else {
                R.string.error_stopping_megaphone
            }
        )
    }
}
