/*
 * Coroutine exception handler used when reading recent files; its empty body swallows every
 * exception without logging it.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class GetRecentUsedFilesExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
