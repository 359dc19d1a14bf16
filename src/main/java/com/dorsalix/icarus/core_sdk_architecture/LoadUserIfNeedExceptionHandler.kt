/*
 * Coroutine exception handler that records a failed user load on the repository. The exception
 * itself is neither inspected nor rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoadUserIfNeedExceptionHandler(key: CoroutineExceptionHandler.Key, private val repository: AutoflyUserRepository): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // These are the same two state updates the suspend-launch handler makes, but no user-error
        // event is published here.
        repository.isLoadingUser = false
        repository.dataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
    }
}
