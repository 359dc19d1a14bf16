/*
 * When a coroutine fails, it clears the metadata-updating flag on the manager's EXIF manager, so
 * the flag is not left true.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class StartMediaMetadataMappingExceptionHandler(private val manager: AutoflyMediaManager<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // If mediaExifManager is null, the write is skipped.
        manager.mediaExifManager?.isUpdatingFilesMetadata = false
    }
}
