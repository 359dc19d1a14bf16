/*
 * Coroutine exception handler that logs a failed recent-file deletion as an error under the
 * AutoflyMegaphoneManager tag.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class DeleteRecentFileExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the message is logged, without the stack trace; a null message prints as the text
        // null.
        Timber.tag("AutoflyMegaphoneManager").e("deleteRecentFile: exception in deleting file: ${exception.message}")
    }

}
