/*
 * Supplies an exception handler that sets the shared boolean reference to false on any uncaught
 * failure, so a caller that checks it after the child ends sees the failure.
 */
package com.dorsalix.icarus.feature_atlas

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

internal class NeedFetchAssetsToFileExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<Boolean>,
    private val index: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = false
    }
}
