/*
 * Exception handler that shares a result holder with updateSICachedMissionsBody, so a handled
 * failure resets it to null.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The same ObjectRef is set to Unit by updateSICachedMissionsBody on success.
 */
class UpdateSICachedMissionsExceptionHandler(
    private val result: Ref.ObjectRef<Unit?>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    // A failed attempt leaves no result behind
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = null
    }
}
