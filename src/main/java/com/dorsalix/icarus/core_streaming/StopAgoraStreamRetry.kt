/*
 * Stops the Agora client's stream in a joined child coroutine, leaving Unit in result on success.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.stopAgoraStreamRetry(
    result: Ref.ObjectRef<Unit?>,
    i: Int,
    manager: AutoflyBaseStreamManager
) {
    launch(CoroutineExceptionHandler { _, _ ->
        result.element = null
    }) {
        // A missing client yields null, the same value the failure handler writes.
        result.element = manager.agoraClient?.run {
            stopStreaming()
        }
    }.join()
}
