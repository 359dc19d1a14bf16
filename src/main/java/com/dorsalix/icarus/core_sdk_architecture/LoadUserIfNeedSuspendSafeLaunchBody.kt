/*
 * Launch body that loads the user, then clears the loading flag and sets the cache status from the
 * result.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus
import kotlinx.coroutines.CoroutineScope

class LoadUserIfNeedSuspendSafeLaunchBody(private val repository: AutoflyUserRepository): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = repository.loadUser()
        repository.isLoadingUser = false
        // A null result maps to CACHED_FETCHING_ERROR and any user to CACHED_FETCHING_SUCCEED. If
        // loadUser throws, both updates are skipped and left to the exception handler.
        repository.dataStatus = if (result == null) CacheDataStatus.CACHED_FETCHING_ERROR else CacheDataStatus.CACHED_FETCHING_SUCCEED
    }
}
