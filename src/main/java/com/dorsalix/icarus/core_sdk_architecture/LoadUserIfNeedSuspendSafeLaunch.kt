/*
 * Suspend function object that runs the conditional user load in a child coroutine of the given
 * scope and suspends until it finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadUserIfNeedSuspendSafeLaunch(private val repository: AutoflyUserRepository): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // join() suspends the caller until the launched job completes, whether it ends normally or
        // by failure.
        scope.launch(LoadUserIfNeedSuspendSafeLaunchHandler(CoroutineExceptionHandler, repository), block = LoadUserIfNeedSuspendSafeLaunchBody(repository)).join()
    }
}
