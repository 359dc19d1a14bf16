/*
 * A coroutine exception handler whose handleException returns Unit, so uncaught failures end
 * silently instead of reaching the default handler.
 */
package com.dorsalix.icarus.feature_aws

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * It can only be built with the standard handler key.
 */
class IotOnCreateExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Exceptions are swallowed.
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) = Unit
}
