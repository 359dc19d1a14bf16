/*
 * A coroutine exception handler that reports any uncaught exception as a play-mode change error,
 * by showing a toast through the given fragment.
 */
package com.dorsalix.icarus.ui_screen_autofly

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class PlayModeChangedExceptionHandler(
    private val fragment: BaseAutoflyFragment<*>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // The exception and its context are ignored, so every failure type produces the same
        // message.
        fragment.showToast(
            R.string.error_changing_megaphone_play_mode
        )
    }
}
