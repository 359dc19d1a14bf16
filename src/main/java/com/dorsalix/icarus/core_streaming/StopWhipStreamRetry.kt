/*
 * Stops the WHIP client's stream in a joined child coroutine, so result holds Unit on success.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.stopWhipStreamRetry(
    result: Ref.ObjectRef<Unit?>,
    i: Int,
    streamManager: AutoflyBaseStreamManager
) {
    launch(CoroutineExceptionHandler { _, _ ->
        result.element = null
    }) {
        // With no WHIP client set, result gets null, matching what the failure handler writes.
        result.element = streamManager.whipClient?.run {
            stopStreaming()
        }
    }.join()
}
