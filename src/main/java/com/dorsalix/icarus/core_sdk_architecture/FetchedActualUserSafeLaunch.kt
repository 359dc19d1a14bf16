/*
 * Refreshes the user in a child coroutine and waits for it with join, storing the loaded user in
 * the shared reference, or null when not signed in.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.User

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend inline fun CoroutineScope.fetchedActualUserSafeLaunch(
  result : Ref.ObjectRef<User?>,
  repository : AutoflyUserRepository
) =
  launch(FetchedActualUserExceptionHandler(CoroutineExceptionHandler.Key)) {
    // If checking or loading throws, this assignment never runs, so the reference keeps its
    // earlier value.
    result.element =
      if (repository.checkIfSignedIn()) {
        repository.loadUserIfNeedSuspend(force = true)
        repository.user
      } else {
        null
      }
  }.apply { join() }
