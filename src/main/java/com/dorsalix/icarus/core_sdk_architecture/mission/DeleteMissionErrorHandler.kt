/*
 * Handler element that deleteMissionSafeLaunch places in the context of its delete coroutine,
 * under the CoroutineExceptionHandler key.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Because the key is caller-supplied, it replaces any context element already stored under that
 * same key.
 */
internal class DeleteMissionErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    // Failures of the launched block are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
