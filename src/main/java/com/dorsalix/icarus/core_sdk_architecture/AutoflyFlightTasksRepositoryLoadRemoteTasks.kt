/*
 * Runs loadRemoteTasksBody, passing result and this repository, in a coroutine launched on scope
 * whose handler swallows exceptions, then suspends until that coroutine completes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** @suppress */
internal suspend fun AutoflyFlightTasksRepository.loadRemoteTasksSafely(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Boolean?>
) {
    val fetchDataJob = scope.launch(CoroutineExceptionHandler { _, _ -> }) {
        loadRemoteTasksBody(result, this@loadRemoteTasksSafely)
    }
    fetchDataJob.join()
}
