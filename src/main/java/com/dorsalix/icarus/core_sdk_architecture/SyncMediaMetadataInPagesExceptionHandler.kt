package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler that ignores exceptions from the paged sync job.
 */
class SyncMediaMetadataInPagesExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Discards every exception it receives, so uncaught failures from the paged sync are not
     * reported.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}
