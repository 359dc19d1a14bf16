/*
 * Coroutine exception handler that logs remote template loading failures under the repository's
 * tag without rethrowing them.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * The context stores and finds this element under the key passed in.
 */
class LoadRemoteTemplatesExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        Timber.tag(AutoflyMissionsRepository.TAG).e("loadRemoteTemplates error $exception")
    }
}
