/*
 * Handles uncaught failures while deleting a session by telling the manager that the session
 * finished deleting, with a localized generic error message; the exception itself is neither
 * logged nor inspected.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.R as CoreR

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

private class DeleteSessionExceptionHandler(
    private val manager: AutoflyMediaManager<*>,
    private val session: Long
) : CoroutineExceptionHandler {
    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.onSessionDeleted(
            session,
            manager.context.getString(CoreR.string.something_went_wrong)
        )
    }
}
