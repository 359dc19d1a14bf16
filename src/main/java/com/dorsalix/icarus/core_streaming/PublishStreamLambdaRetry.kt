/*
 * Runs one publish attempt as a child coroutine of scope, with a handler that turns a thrown
 * failure into false in result.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun publishStreamLambdaRetry(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any>,
    i: Int,
    manager: AutoflyBaseStreamManager
) {
    val job = scope.launch(
        PublishStreamLambdaRetryHandler(
            result,
            i
        )
    ) {
        publishStreamLambdaWork(result = result, manager = manager)
    }
    // Suspending here lets the caller read result only after the attempt ends.
    job.join()
}
