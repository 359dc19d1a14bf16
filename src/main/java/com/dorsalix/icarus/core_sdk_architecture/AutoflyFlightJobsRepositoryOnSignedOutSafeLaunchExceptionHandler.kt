/*
 * Defines a coroutine context element, registered under CoroutineExceptionHandler.Key, whose
 * handleException ignores every exception, so uncaught failures in coroutines carrying it are
 * silently dropped.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

private class AutoflyFlightJobsRepositoryOnSignedOutSafeLaunchExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // Do nothing
    }
}
