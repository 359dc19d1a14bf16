package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/** No-op CoroutineExceptionHandler used when mapping sessions with their synced state. */
private class MapSessionsIgnoredExceptionHandler : CoroutineExceptionHandler {
    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler
    /**
     * Exceptions are dropped without logging, so callers get no failure signal.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) { }
}
