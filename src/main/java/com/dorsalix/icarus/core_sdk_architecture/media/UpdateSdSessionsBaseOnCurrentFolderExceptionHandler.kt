/*
 * When a coroutine fails, it empties the manager's sessions and posts an error item. This matches
 * the non-success branch of updateSdSessionsFromFolder.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.util.MediaUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UpdateSdSessionsBaseOnCurrentFolderExceptionHandler(private val manager: AutoflyMediaManager<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.updateSessions { emptyList() }

        // Sessions are cleared before posting, so the error item is not paired with stale
        // sessions.
        manager.postListModels(MediaUtils.errorItem(manager.context))
    }
}
