/*
 * Runs mapSessionsWithSyncedBody in a child coroutine that carries its own error-handler element,
 * then suspends until that coroutine finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.mapSessionsWithSyncedSafeLaunch(
    result: Ref.ObjectRef<kotlinx.coroutines.Job?>,
    manager: AutoflyMediaManager<*>,
    sessions: List<AutoflySession>
) {
    val job = launch(MapSessionsWithSyncedErrorHandler(CoroutineExceptionHandler)) {
        mapSessionsWithSyncedBody(result, manager, sessions)
    }
    // join keeps the caller suspended until the body ends.
    job.join()
}
