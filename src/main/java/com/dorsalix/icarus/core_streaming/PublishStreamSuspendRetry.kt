/*
 * Launches publishStreamSuspendWork with the start data in scope, under a handler that stores
 * false in result on failure, and waits for it to finish.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun publishStreamSuspendRetry(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any>,
    i: Int,
    manager: AutoflyBaseStreamManager,
    startStreamData: AutoflyBaseStreamManager.StartStreamData
) {
    val job = scope.launch(
        PublishStreamExceptionHandler(
            result = result,
            i = i
        )
    ) {
        publishStreamSuspendWork(result, manager, startStreamData)
    }
    // Because of this join, result holds either the work's value or the handler's false when the
    // function returns.
    job.join()
}
