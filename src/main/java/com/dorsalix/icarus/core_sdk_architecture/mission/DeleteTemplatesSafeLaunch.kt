/*
 * Launches the template deletion in the receiver scope with the exception-dropping handler
 * attached, then joins the job, so the shared result can be read once invoke returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class DeleteTemplatesSafeLaunch(
    val result: Ref.ObjectRef<Any?>,
    val repository: AutoflyMissionsRepository
) {
    suspend operator fun CoroutineScope.invoke() {
        val job = launch(DeleteTemplatesExceptionHandler(CoroutineExceptionHandler.Key)) {
            DeleteTemplatesBody(result, repository).invoke()
        }
        job.join()
    }
}
