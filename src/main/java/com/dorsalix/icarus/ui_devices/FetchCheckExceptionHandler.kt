package com.dorsalix.icarus.ui_devices

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler: a failure still runs action once the screen has been open 10
 * seconds.
 */
private class FetchCheckExceptionHandler(
    private val fragment: DevicesFragment,
    private val action: () -> Unit,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        // During the first 10 seconds after the screen opened, ask the user to wait instead of running the action
        val now = System.currentTimeMillis()
        // E.g. a failure 4000 ms after opening shows the toast instead.
        if (now - fragment.openScreenTime >= 10000) {
            action.invoke()
        } else {
            fragment.showWaitToast()
        }
    }
}
