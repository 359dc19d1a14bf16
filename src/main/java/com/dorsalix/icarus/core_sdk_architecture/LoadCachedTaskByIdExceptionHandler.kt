package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

// Swallows any failure of the launched job so the caller just gets no result.
internal class LoadCachedTaskByIdExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Empty on purpose: a failed lookup is dropped, leaving result.element as it was before
     * launch.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
