/*
 * Swallows every uncaught coroutine exception it receives; the work-mode launcher installs it on
 * the coroutine that does the fetch.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The launcher builds it with CoroutineExceptionHandler.Key, the key under which coroutines look
 * up their handler.
 */
class WorkModeExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Exceptions are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
