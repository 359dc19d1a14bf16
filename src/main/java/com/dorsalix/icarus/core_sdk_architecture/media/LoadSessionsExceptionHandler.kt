/*
 * Handles uncaught session-loading failures, and fileIndex picks how the error appears: either as
 * a list holding one error item with a localized message, or as a toast.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.R as CoreR
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

private class LoadSessionsExceptionHandler(
    private val fileIndex: Int,
    private val manager: AutoflyMediaManager<*>
) : CoroutineExceptionHandler {

    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only -1 posts the error item to the list; any other index, such as 0 or 5, shows the
        // toast and leaves the list untouched.
        if (fileIndex == -1) {
            val errorMessage =
                manager.context.getString(CoreR.string.something_went_wrong)
            manager.postListModels(
                SessionItemModel.SessionErrorModel(errorMessage)
            )
        } else {
            manager.toastUtils.showToast(CoreR.string.error_happened)
        }
    }
}
