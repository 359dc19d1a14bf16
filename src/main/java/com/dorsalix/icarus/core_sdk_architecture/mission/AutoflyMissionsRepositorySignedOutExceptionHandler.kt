/*
 * Supplies a coroutine exception handler whose handleException returns at once, so any exception
 * passed to it is dropped and no state changes.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Signed out exception handler
 */
class AutoflyMissionsRepositorySignedOutExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * No result reference is held here, so a caller sees no sign that a failure happened.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        return
    }
}
