/*
 * Exception handler that, unlike the other mission handlers, resets the shared result holder to
 * null when the retry coroutine fails.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for launchRetryGetMissionById, clears the result on failure
 */
class RetryGetMissionByIdExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Once this runs, result no longer holds a value left from an earlier attempt.
        result.element = null
    }
}
