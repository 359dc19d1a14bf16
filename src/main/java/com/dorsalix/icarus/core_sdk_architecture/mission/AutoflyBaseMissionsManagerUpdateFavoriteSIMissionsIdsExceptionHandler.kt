/*
 * Coroutine exception handler that ignores every exception it receives, so a failing launch that
 * uses it ends without the error being reported.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsIdsExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
