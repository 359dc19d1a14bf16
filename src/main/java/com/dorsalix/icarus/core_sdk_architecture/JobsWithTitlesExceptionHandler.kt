package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows any failure of the launched job so the caller just gets no result.
internal class JobsWithTitlesExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Empty on purpose: the failure is dropped, so result.element keeps whatever it held before
     * launch.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
