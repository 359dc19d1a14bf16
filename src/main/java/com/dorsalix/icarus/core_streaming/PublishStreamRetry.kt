/*
 * Collects the manager's enqueue results in a child coroutine, logging each, and suspends until
 * collection ends; Unit in result marks success.
 */
package com.dorsalix.icarus.core_streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.publishStreamRetry(
    result: Ref.ObjectRef<Unit?>,
    i: Int,
    manager: AutoflyBaseStreamManager
) {
    launch(CoroutineExceptionHandler { _, _ ->
        result.element = null
    }) {
        manager.enqueueResults.collect {
            Logger.d(if (it.isComplete) "Stream enqueue completed." else "Stream enqueue error: ${it.error}")
        }

        // Runs only once the flow completes without throwing.
        result.element = kotlin.Unit
    }.join()
}
