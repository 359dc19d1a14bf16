/*
 * Launches stopNativeBody as a child coroutine and waits for it, mapping a failure handled by the
 * exception handler to a null result.
 */
package com.dorsalix.icarus.core_streaming

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.stopNativeLauncher(
    result: Ref.ObjectRef<Unit?>,
    attempt: Int,
    manager: AutoflyBaseStreamManager
): Unit {
    val sync = launch(
        context = CoroutineExceptionHandler { _, _ -> result.element = null },
        block = {
            stopNativeBody(result, manager)
        }
    )
    // Suspends until the stop body completes, so callers see its final result.
    sync.join()
}
