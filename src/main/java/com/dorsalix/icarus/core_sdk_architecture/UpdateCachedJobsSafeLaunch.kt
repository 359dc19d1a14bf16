/*
 * Runs the cached-jobs replacement in a child coroutine with UpdateCachedJobsExceptionHandler and
 * suspends until it ends, so result can be read afterward.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.updateCachedJobsSafeLaunch(
    result: Ref.ObjectRef<Unit>,
    repository: AutoflyFlightJobsRepository,
    jobs: List<FlightJobDTO>
) {
    // CoroutineExceptionHandler here is the companion Key object, used as the handler's context
    // key.
    val handler = UpdateCachedJobsExceptionHandler(CoroutineExceptionHandler)
    launch(handler) { updateCachedJobsBlock(result, repository, jobs) }.join()
}
