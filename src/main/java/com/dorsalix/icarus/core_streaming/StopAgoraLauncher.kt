/*
 * Runs stopAgoraBody in a child coroutine of the receiver scope and suspends until it completes,
 * so result is settled when this returns.
 */
package com.dorsalix.icarus.core_streaming

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.stopAgoraLauncher(
    result: Ref.ObjectRef<Unit?>,
    errorCode: Int,
    manager: AutoflyBaseStreamManager
): Unit {
    // A failure while stopping leaves no result instead of propagating.
    val sync = launch(CoroutineExceptionHandler { _, _ -> result.element = null }) {
        stopAgoraBody(result, manager)
    }
    // Without this join, the caller could read result before stopStreaming has finished.
    sync.join()
}
