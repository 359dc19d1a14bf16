/*
 * Supplies coroutine exception handlers for mission lookups that discard every exception they
 * receive, both as a context-element class and as a repository extension built with the library
 * factory.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for launchGetMissionById coroutine
 */
class GetMissionByIdExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored; the result stays unset
    }
}

/**
 * The lambda returns at once and ignores both context and exception, matching the class above.
 */
fun AutoflyMissionsRepository.getMissionByIdExceptionHandler(): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> return@CoroutineExceptionHandler }
