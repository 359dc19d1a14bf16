/*
 * Exception handler for the suspend user-load launch. It does the failure bookkeeping that the
 * body skips when loadUser throws, then notifies listeners.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.userError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoadUserIfNeedSuspendSafeLaunchHandler(key: CoroutineExceptionHandler.Key, private val repository: AutoflyUserRepository): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        repository.isLoadingUser = false
        repository.dataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
        // The userError event is published only after both state updates have been made.
        repository.eventsManager.provideEvent(userError)
    }
}
