/*
 * Launches the template deletion as a child coroutine of the receiver scope, with the
 * exception-dropping handler in its context, and suspends until that job completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class DeleteTemplatesLauncher(
    val result: Ref.ObjectRef<Any?>,
    val repository: AutoflyMissionsRepository
) {
    suspend operator fun CoroutineScope.invoke() {
        val job = launch(DeleteTemplatesExceptionHandler(CoroutineExceptionHandler.Key)) {
            DeleteTemplatesBody(result, repository).invoke()
        }
        // Waiting here means Unit is already in result when invoke returns after a successful
        // delete.
        job.join()
    }
}
