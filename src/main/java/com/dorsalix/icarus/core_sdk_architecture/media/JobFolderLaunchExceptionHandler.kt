package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for the folder-link coroutine: leaves [result] as
 * `null` (no folder linked) when linking fails.
 */
internal class JobFolderLaunchExceptionHandler(
    private val result: Ref.ObjectRef<Unit?>,
    private val i: Int,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Unit marks success, so null after a failure lets the caller tell that jobLibraryItemId
        // did not complete.
        result.element = null
    }
}
