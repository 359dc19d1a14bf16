/*
 * Coroutine context element that serves as the exception handler for launching the cached-jobs
 * update, registered under whichever key the caller passes in.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UpdateCachedJobsExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    // Failures of the cache update are ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
