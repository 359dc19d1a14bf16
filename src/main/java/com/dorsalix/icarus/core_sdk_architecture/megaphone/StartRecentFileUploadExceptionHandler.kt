/*
 * Coroutine exception handler that StartRecentFileUploadSafeLaunch attaches to its job.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class StartRecentFileUploadExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * The empty body drops the exception without logging or rethrowing it.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
