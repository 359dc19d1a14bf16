/*
 * Context element occupying the CoroutineExceptionHandler slot with a handler that does nothing,
 * shaped like the other mission error handlers here.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Whatever key the caller passes is handed directly to AbstractCoroutineContextElement and
 * identifies this element in a context.
 */
internal class CheckNotUploadedOrNullErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    // Failures of the launched block are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
