package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Unlike the metadata handler, this one holds no result reference and never resets it.
 */
internal class GetFolderExceptionHandler(
    key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Failures are ignored; the folder lookup simply yields no result
    }
}
