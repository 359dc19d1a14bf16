/*
 * Launches the WHIP stop block on the given scope with a handler that nulls the shared ref on
 * failure, then suspends until that coroutine ends.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WhipLaunch(
    private val result: Ref.ObjectRef<Any?>,
    private val attempt: Int,
    private val manager: AutoflyBaseStreamManager,
) {
    suspend fun launch(scope: CoroutineScope) {
        val stopJob = scope.launch(
            WhipLaunchErrorHandler(
                CoroutineExceptionHandler,
                result,
                attempt,
            ),
        ) {
            WhipStopBlock(result, manager).stop()
        }
        // join returns normally even when the job failed, so the caller reads result only after
        // the stop block or the handler has settled it.
        stopJob.join()
    }
}
