/*
 * Launches executeBlock as a child coroutine of the receiver scope and waits on join() for it to
 * finish.
 */
package com.dorsalix.icarus.core_common

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * After join(), result.element holds executeBlock's return value if the block completed normally.
 */
suspend fun CoroutineScope.safeLaunchOrNullBody(
    result: Ref.ObjectRef<Any?>,
    executeBlock: suspend () -> Any?,
) {
    // Failures are swallowed; the result simply stays unset
    launch(
        CoroutineExceptionHandler { _, _ -> },
        block = { result.element = executeBlock() }
    ).join()
}
