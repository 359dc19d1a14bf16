package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for launchCreateMission coroutine
 */
class CreateMissionExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Kotlin coroutines consult this handler only when the launch is a root job or a child of a
     * supervisor; under a plain parent Job the failure cancels the parent instead.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored; the result stays unset
    }
}
