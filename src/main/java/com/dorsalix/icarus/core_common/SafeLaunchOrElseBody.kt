/*
 * Runs executeBlock in a child coroutine launched from the receiver scope and suspends on join()
 * until it completes.
 */
package com.dorsalix.icarus.core_common

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * join() returns only after the child finishes, so result.element can be read as soon as this call
 * returns.
 */
suspend fun CoroutineScope.safeLaunchOrElseBody(
    result: Ref.ObjectRef<Any?>,
    executeBlock: suspend () -> Any?,
) {
    // Failures are swallowed; the result simply stays unset
    launch(
        CoroutineExceptionHandler { _, _ -> },
        block = { result.element = executeBlock() }
    ).join()
}
