/*
 * Coroutine exception handler bound to the metadata job's shared result holder; handling any
 * exception clears that holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AddMetadataExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val result: Ref.ObjectRef<AddMetadataResult?>,
    i: Int
) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Null tells the waiting caller there is no metadata result, replacing any value already
        // written.
        result.element = null
    }
}
