/*
 * Suspend function object that runs the user fetch in a child coroutine and hands the fetched user
 * back through a shared reference.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.User
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class LoadUserSafeLaunch(
    private val result: Ref.ObjectRef<User?>,
    private val repository: AutoflyUserRepository,
): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Because join() waits for the child, result.element is set before this returns, unless
        // the body fails; then it keeps whatever it held before.
        scope.launch(LoadUserExceptionHandler(CoroutineExceptionHandler), block = LoadUserSafeLaunchBody(result, repository)).join()
    }
}
