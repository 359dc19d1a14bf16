/*
 * Coroutine context element registered under the CoroutineExceptionHandler key. Its handler drops
 * every throwable it receives, with no logging and no rethrow.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class UpdateFavoriteSIMissionsExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // exceptions are ignored
    }
}
