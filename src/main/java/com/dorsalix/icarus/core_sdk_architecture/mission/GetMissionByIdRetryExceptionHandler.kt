/*
 * Creates a handler that sets result to null when it receives an uncaught exception from its
 * coroutine.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

fun AutoflyMissionsRepository.getMissionByIdRetryExceptionHandler(
    result: Ref.ObjectRef<Any?>,
    attempt: Int
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
    result.element = null
}
