/*
 * Handler element that saveMissionSafeLaunch adds to its save coroutine, stored under the
 * CoroutineExceptionHandler key.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key argument is forwarded unchanged to AbstractCoroutineContextElement, so the caller
 * decides which context slot this element fills.
 */
internal class SaveMissionErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    // Failures of the launched block are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
