/*
 * When a coroutine fails, it strips sync progress from every stored session and then asks the
 * manager to post list models again. The session update runs before the post.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class RefreshSessionsAfterSyncExceptionHandler(private val manager: AutoflyMediaManager<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Each session is mapped through withoutSyncProgress inside the manager's scope.
        manager.updateSessions { sessions ->
            sessions.map { with(manager) { it.withoutSyncProgress() } }
        }
        manager.postListModels()
    }
}
