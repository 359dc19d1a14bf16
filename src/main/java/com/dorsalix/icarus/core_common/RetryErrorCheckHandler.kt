package com.dorsalix.icarus.core_common

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

// Lets the caller decide the attempt's result from the thrown exception and the attempt index.
internal class RetryErrorCheckHandler<T>(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<T?>,
    private val errorCheckBlock: (Throwable, Int) -> T?,
    private val i: Int,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The check's return, null included, replaces result.element; i is the attempt index fixed
        // when this handler was built.
        result.element = errorCheckBlock(exception, i)
    }
}
