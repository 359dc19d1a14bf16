/*
 * Coroutine exception handler that writes one fixed error line under the mission manager's tag for
 * any uncaught exception; the exception itself is not included in the log.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

class UploadStateChangeExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        Timber.tag(AutoflyBaseMissionsManager.TAG)
            .e("onUploadStateChange error while starting mission")
    }
}
