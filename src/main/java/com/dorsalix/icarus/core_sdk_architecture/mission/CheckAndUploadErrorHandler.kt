/*
 * Context element that deliberately fills the CoroutineExceptionHandler slot for the coroutine
 * started by checkAndUploadSafeLaunch.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The supplied key goes straight to AbstractCoroutineContextElement, so the element is registered
 * under whatever key the caller passes.
 */
internal class CheckAndUploadErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    // Failures of the launched block are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
