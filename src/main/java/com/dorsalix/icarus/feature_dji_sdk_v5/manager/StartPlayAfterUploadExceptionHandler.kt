/*
 * Coroutine exception handler that only logs an uncaught exception under the MegaphoneContract
 * tag, and nothing is resumed or rethrown, so the failure reaches no caller.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import timber.log.Timber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class StartPlayAfterUploadExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        Timber.tag("MegaphoneContract").e("Error at starting play after upload: $exception")
    }
}
