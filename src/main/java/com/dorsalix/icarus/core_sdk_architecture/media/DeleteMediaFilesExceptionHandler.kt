/*
 * Handles uncaught failures of media-file deletion by logging the exception under the manager's
 * tag and reporting false to the caller's callback.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

/**
 * CoroutineExceptionHandler for `deleteMediaFiles`. On failure, ensures [onResult] is invoked with `false`.
 */
private class DeleteMediaFilesExceptionHandler(
    private val manager: AutoflyMediaManager<*>,
    private val onResult: (Boolean) -> Unit
) : CoroutineExceptionHandler {

    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag(AutoflyMediaManager.TAG).e(exception, "deleteMediaFiles failed")
        // The callback is routed through runOnMainScope instead of being invoked directly from the
        // failing coroutine's context.
        manager.runOnMainScope { onResult(false) }
    }
}
