/*
 * Coroutine exception handler that logs any uncaught exception it receives as a warning under the
 * view model's tag. The log line includes the throwable and its message. The element is registered
 * under the key passed to the constructor.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

/**
 * Handles exceptions in the [startMediaModeRetryFlow] coroutine by logging the error.
 */
class StartMediaModeRetryFlowExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag(AutoflyDroneViewModel.TAG)
            .w(
                exception,
                "startMediaModeRetryFlow: error while resetting media mode: ${exception.message}"
            )
    }
}
