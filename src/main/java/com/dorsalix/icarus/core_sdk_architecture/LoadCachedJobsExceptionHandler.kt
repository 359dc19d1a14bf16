package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows any failure of the launched job so the caller just gets no result.
internal class LoadCachedJobsExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Empty on purpose: the failure is dropped and result.element keeps its value from before
     * launch.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
