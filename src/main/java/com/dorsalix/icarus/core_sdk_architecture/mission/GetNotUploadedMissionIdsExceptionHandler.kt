package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for the getNotUploadedMissionIds launch
 */

class GetNotUploadedMissionIdsExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The failure is dropped, so the result stays as it was.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored; the result stays unset
    }
}
