/*
 * Coroutine exception handler paired with the metadata lookup launch; on failure it leaves no
 * metadata in the shared result, so the caller sees the same null as a lookup that found nothing.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for the metadata lookup coroutine: nulls [result] when the
 * lookup fails.
 */
internal class MetadataLaunchExceptionHandler(
    private val result: Ref.ObjectRef<AutoflyMediaMetadata?>,
    private val i: Int,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        result.element = null
    }
}
