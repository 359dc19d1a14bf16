/*
 * Coroutine context element keyed by CoroutineExceptionHandler, so adding it to a launch context
 * overrides any handler the scope carries; handleException drops both the context and the
 * throwable.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class MissionsLiteByIdsExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    // Exceptions from the launched work are ignored.
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
    }
}
