/*
 * Stops agoraClient in a launched coroutine, storing the outcome in result, and waits for it; the
 * handler maps a thrown failure to null.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun stopStreamAgoraRetry(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    i: Int,
    manager: AutoflyBaseStreamManager
) {
    val job = scope.launch(
        StopStreamAgoraRetryHandler(
            result = result,
            i = i
        )
    ) {
        // If agoraClient is null, result becomes null without calling anything, the same value a
        // failure produces.
        result.element = manager.agoraClient?.let {
            it.stopStreaming()
        }
    }
    job.join()
}
