package com.dorsalix.icarus.core_streaming

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Puts null into the shared result when the stop coroutine throws, so a failed stop reads as null.
 * Without a result holder it swallows uncaught failures without recording them, so callers cannot
 * tell a stop failed.
 */
class StopStreamExceptionHandler(
    private val result: Ref.ObjectRef<Unit?>? = null
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // a failed stop leaves no result
        result?.element = null
    }
}
